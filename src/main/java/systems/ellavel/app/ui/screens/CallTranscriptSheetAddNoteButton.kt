package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator

/** The dialog button that adds the text to the CRM card's notes. */
internal class CallTranscriptSheetAddNoteButton(
    private val scope: CoroutineScope,
    private val crmId: String,
    private val text: MutableState<String>,
    private val onMsg: (String) -> Unit,
    private val saving: MutableState<Boolean>,
    private val open: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The button is disabled while a save is running or the text is blank, so one tap gives at
        // most one request.
        val canSave = !saving.value && text.value.isNotBlank()
        TextButton(
            onClick = {
                scope.launch {
                    saving.value = true
                    // The text is trimmed before sending; the blank check above already rejects
                    // whitespace-only input.
                    val r = ServiceLocator.crmRepository.noteAdd(crmId, text.value.trim())
                    saving.value = false
                    // The sheet closes only on success, so on failure the text stays for another
                    // try.
                    if (r.ok) { open.value = false; onMsg("Додано в нотатки картки") }
                    else onMsg(r.error.ifBlank { "Не вдалося зберегти" })
                }
            },
            enabled = canSave,
        ) { Text(if (saving.value) "Збереження…" else "Додати в нотатки") }
    }
}
