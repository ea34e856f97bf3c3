package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Navigation destination content: wraps a shared composable body in DetailScaffold, passing back
 * as the scaffold's back action.
 */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x3(
    private val back: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    DetailScaffold(back, ComposableSingletons.lambda_1)
  }
}
