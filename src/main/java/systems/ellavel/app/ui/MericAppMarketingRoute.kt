package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Marketing route: the marketing screen inside DetailScaffold; the entry is not read.
 */
internal class MericAppMarketingRoute(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		// marketingContent is a shared lambda with no captured state, so scope and entry have no
		// effect.
		DetailScaffold(
			back,
			ComposableSingletons.marketingContent
		)
	}
}
