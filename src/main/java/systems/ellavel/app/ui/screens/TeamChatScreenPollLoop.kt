/*
 * Runs the chat's polling: one poll with reset true, then an endless loop that waits 8 seconds and
 * polls again with reset false. It ends only when the calling coroutine is cancelled, and delay is
 * where that cancellation takes effect.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import systems.ellavel.app.data.TeamChatRepository
import systems.ellavel.app.data.TeamMessage
import systems.ellavel.app.data.TeamUser

/** The open room's poll loop while the screen is started: a full load, then the changes every 8 s. */
internal class TeamChatScreenPollLoop(
    private val msgs: SnapshotStateList<TeamMessage>,
    private val repo: TeamChatRepository,
    private val peer: MutableState<String>,
    private val me: MutableState<String>,
    private val users: MutableState<List<TeamUser>>,
    private val unread: MutableState<Map<String, Int>>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        poll(msgs, repo, peer, me, users, unread, loading, reset = true)
        // No try/catch surrounds poll, so any exception poll throws ends the loop.
        while (true) {
            delay(8_000)
            poll(msgs, repo, peer, me, users, unread, loading, reset = false)
        }
    }
}
