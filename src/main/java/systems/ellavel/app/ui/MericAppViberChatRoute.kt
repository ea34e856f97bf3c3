package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.ViberChatScreen

/** Viber chat route: the "phone" argument (empty when missing) selects the chat. */
internal class MericAppViberChatRoute(
    private val back: () -> Unit,
    private val badgeVm: UnreadBadgeViewModel,
    private val nav: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        DetailScaffold(back) {
            // A missing phone becomes an empty string, which is passed on rather than rejected.
            val phone = entry.arguments?.getString("phone") ?: ""
            // The callbacks are positional: poll, then deals, then crm. Deals is opened here
            // without launchSingleTop, unlike from CRM.
            ViberChatScreen(
                phone,
                { badgeVm.poll() },
                { nav.navigate("deals") },
                { nav.navigate("crm") }
            )
        }
    }
}
