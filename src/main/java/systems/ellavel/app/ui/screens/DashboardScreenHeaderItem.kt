/*
 * Lazy-list item that renders Header with the online count and the profile callback captured at
 * construction; the scope is unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DashboardScreenHeaderItem(
  val online: Int,
  val onOpenProfile: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    Header(online, onOpenProfile)
  }
}
