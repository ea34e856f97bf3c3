package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.TeamChatRepository
import systems.ellavel.app.data.TeamMessage

/**
 * Saves an edited message. On success the message shows the new text, marked edited, and the input
 * leaves edit mode; otherwise the error shows and the edit stays open.
 */
internal class TeamChatScreenSaveEdit(
    private val repo: TeamChatRepository,
    private val id: String,
    private val text: String,
    private val msgs: SnapshotStateList<TeamMessage>,
    private val sending: MutableState<Boolean>,
    private val editError: MutableState<String?>,
    private val editingId: MutableState<String?>,
    private val draft: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val error = repo.edit(id, text)
        if (error == null) {
            // The message is found by id; if it is no longer in the list, only edit mode ends.
            val idx = msgs.indexOfFirst { it.id == id }
            if (idx >= 0) msgs[idx] = msgs[idx].copy(text = text, edited = true)
            editingId.value = null
            draft.value = ""
        }
        // Runs on both paths: success clears any old error, failure shows the new one.
        editError.value = error
        // Cleared whatever the outcome, so a failed save does not leave sending stuck on true.
        sending.value = false
    }
}
