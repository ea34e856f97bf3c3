package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/** Detail route that shows a fixed composable body inside the shared detail scaffold. */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x10(
    private val back: () -> Unit
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry
    ) {
        DetailScaffold(back, ComposableSingletons.lambda_5)
    }
}
