package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/** Visits route: the visits screen inside DetailScaffold, with [back] as its back action. */
internal class MericAppVisitsRoute(
    private val back: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    // visitsContent is a fixed shared lambda; scope and entry are ignored and only back is
    // supplied.
    DetailScaffold(back, ComposableSingletons.visitsContent)
  }
}
