/*
 * Route for the CRM actions screen inside the detail scaffold. Choosing a client stores its id in
 * CrmDraft.openId and opens crm, the same hand-off the Crm notification link uses. The plain
 * navigate pushes crm on top of this route rather than switching tabs.
 */
package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.CrmActionsScreen

internal class MericAppActionsRoute(
    private val back: () -> Unit,
    private val nav: NavHostController,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    DetailScaffold(back) {
      CrmActionsScreen(
        onOpenClient = { id: String ->
          CrmDraft.openId = id
          nav.navigate(route = "crm")
        }
      )
    }
  }
}
