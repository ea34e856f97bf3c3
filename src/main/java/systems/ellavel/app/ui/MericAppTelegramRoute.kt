package systems.ellavel.app.ui

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.TelegramPane

/** Telegram pane in the detail scaffold; chat keys are URL-encoded into the chat route. */
internal class MericAppTelegramRoute(
    private val back: () -> Unit,
    private val nav: NavHostController,
    private val badgeVm: UnreadBadgeViewModel,
    private val navTo: (String) -> Unit
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        DetailScaffold(back) {
            // Uri.encode keeps a key containing slashes or spaces inside the single tgchat
            // segment, while phones are not encoded. The four lambdas are positional, so
            // reordering them swaps behaviour.
            TelegramPane(
                { k -> nav.navigate("tgchat/" + Uri.encode(k)) },
                { badgeVm.poll() },
                { navTo("crm") },
                { ph -> nav.navigate("viberchat/$ph") }
            )
        }
    }
}
