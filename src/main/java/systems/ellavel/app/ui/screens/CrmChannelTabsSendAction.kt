package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ClientThreadResponse
import systems.ellavel.app.data.CrmClient

/**
 * Holds everything a send needs so the click handler can be passed as a plain no-argument
 * function; invoke passes every field on to sendChannelMessage.
 */
class CrmChannelTabsSendAction(
    val scope: CoroutineScope,
    val sending: MutableState<Boolean>,
    val channel: String,
    val response: ClientThreadResponse,
    val client: CrmClient,
    val onSent: () -> Unit,
    val sendError: MutableState<String?>,
    val sendInfo: MutableState<String?>,
    val draft: MutableState<String>,
    val reloadTick: MutableState<Int>,
) : () -> Unit {
    /** Sends the trimmed draft on the channel. */
    override fun invoke() {
        // The draft is read and trimmed inside the launched coroutine, so the text sent is
        // whatever it holds when the coroutine starts, not when this action was built.
        scope.launch { sendChannelMessage(channel, response, client, draft.value.trim(), onSent, sending, sendError, sendInfo, draft, reloadTick) }
    }
}
