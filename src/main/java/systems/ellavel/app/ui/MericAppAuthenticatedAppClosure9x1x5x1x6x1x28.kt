package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Destination content showing a shared body in DetailScaffold, with back supplied by the caller as
 * the back action.
 */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x28(
    private val back: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    DetailScaffold(back, ComposableSingletons.lambda_12)
  }
}
