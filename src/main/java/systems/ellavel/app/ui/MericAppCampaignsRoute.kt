/*
 * Invoked by the nav graph with the destination's scope and back-stack entry; neither is read, and
 * back becomes the scaffold's back action around the shared content.
 */
package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/** Campaigns route: the campaigns screen inside the shared detail scaffold. */
internal class MericAppCampaignsRoute(
    private val back: () -> Unit
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        DetailScaffold(back, ComposableSingletons.campaignsContent)
    }
}
