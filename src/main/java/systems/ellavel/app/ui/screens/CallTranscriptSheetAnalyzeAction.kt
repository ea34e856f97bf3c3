package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CallTextResponse
import systems.ellavel.app.data.ServiceLocator

/** Asks for the call's analysis. */
internal class CallTranscriptSheetAnalyzeAction(
    private val callId: String,
    private val data: MutableState<CallTextResponse?>,
    private val msg: MutableState<String>,
    private val busy: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without the swap flag the speaker roles are kept as they are.
        val r = ServiceLocator.sectionRepository.callAnalyze(callId)
        if (r.ok) data.value = r else msg.value = r.error.ifBlank { "Не вдалося зробити аналіз" }
        // Busy is cleared on both paths so the control becomes usable again.
        busy.value = null
    }
}
