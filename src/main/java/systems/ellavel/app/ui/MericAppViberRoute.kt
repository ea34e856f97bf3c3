package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.ui.screens.ViberPane

/** Viber pane: a contact opens its chat route; refreshing polls the unread badges. */
internal class MericAppViberRoute(
    private val nav: NavHostController,
    private val badgeVm: UnreadBadgeViewModel
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // There is no DetailScaffold and no back action, so ViberPane fills the destination
        // itself. Phones enter the viberchat route unencoded, and the lambdas are positional.
        ViberPane(
            { ph -> nav.navigate("viberchat/$ph") },
            { badgeVm.poll() },
            { nav.navigate("deals") },
            { nav.navigate("crm") }
        )
    }
}
