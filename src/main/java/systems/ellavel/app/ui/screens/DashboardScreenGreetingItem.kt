/*
 * Lazy-list item that renders GreetingRow from a period, its change callback and the picker flag,
 * all fixed at construction; the scope is unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DashboardScreenGreetingItem(
  val period: String,
  val onPeriod: (String) -> Unit,
  val showPeriodPicker: Boolean,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    GreetingRow(period, onPeriod, showPeriodPicker)
  }
}
