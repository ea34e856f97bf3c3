package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Funnel route: the funnel screen inside DetailScaffold; the entry arguments are never read.
 */
internal class MericAppFunnelRoute(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		// The funnel content is a fixed shared lambda, so only back differs from one composition
		// to the next.
		DetailScaffold(
			back,
			ComposableSingletons.funnelContent
		)
	}
}
