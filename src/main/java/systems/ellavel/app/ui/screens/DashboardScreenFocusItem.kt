/*
 * Lazy-list item that renders FocusCard with the view model and the Viber, chats and CRM callbacks
 * fixed at construction; the LazyItemScope argument is unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

internal class DashboardScreenFocusItem(
  val vm: DashboardViewModel,
  val onOpenViber: () -> Unit,
  val onOpenChats: () -> Unit,
  val onOpenCrm: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    FocusCard(vm, onOpenViber, onOpenChats, onOpenCrm)
  }
}
