package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.TelegramChatScreen

/**
 * Route body for a Telegram chat detail. Each TelegramChatScreen callback captures a constructor
 * field, so refreshing unread badges, opening CRM and opening a Viber chat stay tied to this host.
 */
internal class MericAppTelegramChatRoute(private val back: () -> Unit, private val badgeVm: UnreadBadgeViewModel, private val navTo: (String) -> Unit, private val nav: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
	@Composable
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry
	) {
		// An empty key from a missing argument is still passed to TelegramChatScreen, because
		// nothing here rejects it. The callbacks are positional, so their order matters: poll,
		// then crm, then viber.
		DetailScaffold(back) {
			// Chat key comes from the route argument; missing argument falls back to an empty key
			val key: String = entry.arguments?.getString("key") ?: ""
			// The phone is put into the Viber route unencoded, while CRM encodes Telegram keys
			// before navigating here.
			TelegramChatScreen(
				key,
				{ badgeVm.poll() },
				{ navTo("crm") },
				{ phone: String ->
					nav.navigate("viberchat/$phone")
				}
			)
		}
	}
}
