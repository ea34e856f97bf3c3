package systems.ellavel.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator

// Saves a still unsent draft note when the block leaves composition.
class CrmNotesBlockSaveDraftOnDispose(private val draftRef: Array<String>, private val crmId: String) : DisposableEffectResult {
    /**
     * Runs on appScope because the block's own scope is cancelled on dispose; the result is
     * ignored.
     */
    override fun dispose() {
// A draft of only whitespace is dropped; draftRef is blanked after a successful add, so a sent
// note is not added twice.
val text = draftRef[0].trim()
// Without a card id there is nothing to attach the note to, so nothing is sent.
if (text.isNotEmpty() && crmId.isNotBlank()) {
    ServiceLocator.appScope.launch { ServiceLocator.crmRepository.noteAdd(crmId, text) }
}
    }
}
