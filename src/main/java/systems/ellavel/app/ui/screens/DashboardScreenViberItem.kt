/*
 * Lazy-list item that renders ViberDialogsCard; vm.viberThreads is read each time the item is
 * invoked, and the LazyItemScope argument is unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

internal class DashboardScreenViberItem(
  val vm: DashboardViewModel,
  val onOpenViber: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    ViberDialogsCard(vm.viberThreads, onOpenViber)
  }
}
