package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Route body that wraps lambda_8 in DetailScaffold; back is the only captured state and no
 * arguments are read.
 */
internal class MericAppAuthenticatedAppClosure9x1x5x1x6x1x18(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		DetailScaffold(
			back,
			ComposableSingletons.lambda_8
		)
	}
}
