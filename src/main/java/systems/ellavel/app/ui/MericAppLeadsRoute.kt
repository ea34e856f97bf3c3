/*
 * Leads screen inside the detail scaffold. Creating a deal or adding a lead to the CRM pushes
 * deals or crm onto the current stack with a plain navigate, not the tab-style switch used by the
 * tabs.
 */
package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.LeadsScreen

internal class MericAppLeadsRoute(private val back: () -> Unit, private val nav: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		DetailScaffold(back) {
			LeadsScreen(
				onCreateDeal = { nav.navigate("deals") },
				onAddedToCrm = { nav.navigate("crm") }
			)
		}
	}
}
