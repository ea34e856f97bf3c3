package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the common room's chip, with its unread count. */
internal class TeamChatScreenCommonRoomChipLabel(
    private val unread: MutableState<Map<String, Int>>,
    private val peer: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The empty string stands for the common room, as it does for the "to" of a send.
        Text("Загальний" + unreadSuffix(unread, peer, ""))
    }
}
