package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Team chat route: the team chat screen inside DetailScaffold; back is handed through unchanged
 * as the back action.
 */
internal class MericAppTeamChatRoute(
    private val back: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    // teamChatContent is a fixed shared lambda, so back is the only thing that varies.
    DetailScaffold(back, ComposableSingletons.teamChatContent)
  }
}
