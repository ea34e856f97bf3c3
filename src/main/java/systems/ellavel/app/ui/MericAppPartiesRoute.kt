package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.PartiesScreen

/** Parties list in the detail scaffold; its back action goes to the CRM route. */
internal class MericAppPartiesRoute(
    private val back: () -> Unit,
    private val navTo: (String) -> Unit
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        DetailScaffold(back) {
            // The trailing lambda goes through navTo rather than a NavHostController, so this
            // route holds no controller of its own.
            PartiesScreen { navTo("crm") }
        }
    }
}
