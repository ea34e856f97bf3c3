package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CallTextResponse
import systems.ellavel.app.data.ServiceLocator

/** Transcribes the call; on success reloads the text and analysis. */
internal class CallTranscriptSheetTranscribeAction(
    private val callId: String,
    private val msg: MutableState<String>,
    private val data: MutableState<CallTextResponse?>,
    private val loading: MutableState<Boolean>,
    private val busy: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.sectionRepository.callTranscribe(callId)
        msg.value =
            when {
                // The already flag is checked first, so a repeated request reports that the
                // transcript existed rather than a character count.
                r.ok && r.already -> "Розшифровка вже була"
                r.ok -> "Готово: ${r.chars} символів" + if (r.analyzed) " · аналіз зроблено" else ""
                else -> r.error.ifBlank { "Не вдалося розшифрувати" }
            }
        // Data is reloaded only on success; busy is cleared in every case so the action can be
        // retried.
        if (r.ok) reload(callId, data, loading)
        busy.value = null
    }
}
