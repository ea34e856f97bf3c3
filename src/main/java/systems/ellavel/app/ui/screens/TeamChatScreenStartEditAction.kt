package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.TeamMessage

/** "Редагувати" on an own message: puts its text into the input and marks it as the one being edited. */
internal class TeamChatScreenStartEditAction(
    private val m: TeamMessage,
    private val editingId: MutableState<String?>,
    private val input: MutableState<String>,
    private val editError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        editingId.value = m.id
        // Overwrites whatever was in the input, including an unsent draft.
        input.value = m.text
        // Clears an error left by an earlier edit, so a new edit starts clean.
        editError.value = null
    }
}
