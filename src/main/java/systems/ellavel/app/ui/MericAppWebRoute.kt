package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Web cabinet route: the web cabinet screen in DetailScaffold, with back supplied by the caller as
 * the back action.
 */
internal class MericAppWebRoute(
    private val back: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    // webCabinetContent is a fixed shared lambda, so nothing from the route's scope or entry
    // reaches the web cabinet.
    DetailScaffold(back, ComposableSingletons.webCabinetContent)
  }
}
