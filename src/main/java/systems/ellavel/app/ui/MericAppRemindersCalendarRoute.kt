package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.RemindersCalendarScreen

/**
 * Reminders calendar in DetailScaffold. A client opens CRM through CrmDraft.openId, which is set
 * before navigating, and a phone opens its viberchat route unencoded.
 */
internal class MericAppRemindersCalendarRoute(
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
      RemindersCalendarScreen(
        onOpenClient = { id: String ->
          CrmDraft.openId = id
          nav.navigate(route = "crm")
        },
        onOpenViber = { ph: String ->
          nav.navigate(route = "viberchat/${ph}")
        }
      )
    }
  }
}
