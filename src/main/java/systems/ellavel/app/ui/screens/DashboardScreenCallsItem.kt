/*
 * Lazy-list item that renders RecentCallsCard; vm.recentCalls is read on each invocation rather
 * than captured at construction, and the LazyItemScope argument goes unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

internal class DashboardScreenCallsItem(
  val vm: DashboardViewModel,
  val onOpenCalls: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    RecentCallsCard(vm.recentCalls, onOpenCalls)
  }
}
