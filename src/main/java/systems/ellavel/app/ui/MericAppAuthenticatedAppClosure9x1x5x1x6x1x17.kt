package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Route body with the same shape as the other fixed detail routes, using lambda_7; the entry is
 * not read.
 */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x17(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		DetailScaffold(
			back,
			ComposableSingletons.lambda_7
		)
	}
}
