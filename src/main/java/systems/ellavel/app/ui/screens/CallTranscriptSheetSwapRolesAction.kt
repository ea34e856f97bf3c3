package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CallTextResponse
import systems.ellavel.app.data.ServiceLocator

/** Swaps the manager and client roles in the analysis (swap = true). */
internal class CallTranscriptSheetSwapRolesAction(
    private val callId: String,
    private val data: MutableState<CallTextResponse?>,
    private val msg: MutableState<String>,
    private val busy: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Passing true asks the server to swap the speaker roles; the response replaces the shown
        // data.
        val r = ServiceLocator.sectionRepository.callAnalyze(callId, true)
        if (r.ok) data.value = r else msg.value = r.error.ifBlank { "Не вдалося поміняти ролі" }
        // Busy is cleared after success or failure alike.
        busy.value = null
    }
}
