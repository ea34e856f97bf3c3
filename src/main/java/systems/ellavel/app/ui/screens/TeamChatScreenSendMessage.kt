/*
 * Sends one message through the repository. Only if send reports success does it run a poll with
 * reset false, so the new message is fetched into msgs.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.TeamChatRepository
import systems.ellavel.app.data.TeamMessage
import systems.ellavel.app.data.TeamUser

/** Sends a message to [to] ("" = the common room), then fetches the room's news so it shows. */
internal class TeamChatScreenSendMessage(
    private val repo: TeamChatRepository,
    private val text: String,
    private val to: String,
    private val msgs: SnapshotStateList<TeamMessage>,
    private val peer: MutableState<String>,
    private val me: MutableState<String>,
    private val users: MutableState<List<TeamUser>>,
    private val unread: MutableState<Map<String, Int>>,
    private val loading: MutableState<Boolean>,
    private val sending: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // On failure nothing is fetched and no error state is set here.
        if (repo.send(text, to)) poll(msgs, repo, peer, me, users, unread, loading, reset = false)
        // sending is cleared only after the poll finishes, so the caller's busy flag covers both
        // the send and the fetch.
        sending.value = false
    }
}
