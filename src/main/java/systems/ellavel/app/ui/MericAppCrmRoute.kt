/*
 * Shows the CRM screen with no detail scaffold and wires its links. Deals opens single-top, so a
 * deals entry already on top is reused. A Viber or Telegram chat pushes a new entry, with the
 * Telegram key URL-encoded into one route segment.
 */
package systems.ellavel.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import systems.ellavel.app.ui.screens.CrmScreen

internal class MericAppCrmRoute(private val nav: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		CrmScreen(
			onOpenDeals = { nav.navigate("deals") { launchSingleTop = true } },
			onOpenChat = { phone: String -> nav.navigate("viberchat/$phone") },
			onOpenTgChat = { key: String -> nav.navigate("tgchat/" + Uri.encode(key)) }
		)
	}
}
