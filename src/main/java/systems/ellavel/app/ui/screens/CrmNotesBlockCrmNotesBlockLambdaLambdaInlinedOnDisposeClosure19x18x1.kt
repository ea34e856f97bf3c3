package systems.ellavel.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator

// Saves a still unsent draft note when the block leaves composition.
class CrmNotesBlockCrmNotesBlockLambdaLambdaInlinedOnDisposeClosure19x18x1(private val draftRef: Array<String>, private val crmId: String) : DisposableEffectResult {
    /**
     * Runs on appScope because the block's own scope is cancelled on dispose; the result is
     * ignored.
     */
    override fun dispose() {
val t = draftRef[0].trim()
if (t.isNotEmpty() && crmId.isNotBlank()) {
    ServiceLocator.appScope.launch { ServiceLocator.crmRepository.noteAdd(crmId, t) }
}
    }
}
