package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.ViberChatScreen

/** Viber chat route: the "phone" argument (empty when missing) selects the chat. */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x12(
    private val back: () -> Unit,
    private val badgeVm: UnreadBadgeViewModel,
    private val nav: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry
    ) {
        val entry = p2
        DetailScaffold(back) {
            val phone = entry.arguments?.getString("phone") ?: ""
            ViberChatScreen(
                phone,
                { badgeVm.poll() },
                { nav.navigate("deals") },
                { nav.navigate("crm") }
            )
        }
    }
}
