package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.ClientThreadResponse
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator

internal suspend fun sendChannelMessage(
    channel: String,
    response: ClientThreadResponse,
    client: CrmClient,
    text: String,
    onSent: () -> Unit,
    sending: MutableState<Boolean>,
    sendError: MutableState<String?>,
    sendInfo: MutableState<String?>,
    draft: MutableState<String>,
    reloadTick: MutableState<Int>,
) {
    // Earlier error and info are cleared first so a stale message never shows beside the new
    // result.
    sending.value = true
    sendError.value = null
    sendInfo.value = null
    val (error, info) = ServiceLocator.workRepository.send(channel, response.key, client.phone, text)
    sending.value = false
    // Only a null error counts as success: the draft clears, info shows, reloadTick goes up by one
    // (3 to 4), then onSent runs.
    if (error != null) {
        sendError.value = error
    } else {
        draft.value = ""
        sendInfo.value = info
        reloadTick.value += 1
        onSent()
    }
}
