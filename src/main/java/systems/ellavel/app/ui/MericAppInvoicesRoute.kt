package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

/**
 * Invoices route: the invoices screen inside DetailScaffold; back is the only captured state and
 * no arguments are read.
 */
internal class MericAppInvoicesRoute(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		// invoicesContent is a fixed lambda, so nothing from scope or entry reaches the invoices
		// screen.
		DetailScaffold(
			back,
			ComposableSingletons.invoicesContent
		)
	}
}
