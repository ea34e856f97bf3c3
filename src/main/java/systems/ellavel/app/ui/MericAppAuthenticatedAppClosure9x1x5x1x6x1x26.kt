package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Destination content that renders a shared body inside DetailScaffold; back is handed through
 * unchanged as the back action.
 */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x26(
    private val back: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    DetailScaffold(back, ComposableSingletons.lambda_11)
  }
}
