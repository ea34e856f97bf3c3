package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.ClientThreadResponse
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator

private suspend fun sendChannelMessage(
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
    setSending(sending, true)
    setSendError(sendError, null)
    setSendInfo(sendInfo, null)
    val (error, info) = ServiceLocator.workRepository.send(channel, response.key, client.phone, text)
    setSending(sending, false)
    // Only a null error counts as success: the draft clears, info shows, reloadTick goes up by one
    // (3 to 4), then onSent runs.
    if (error != null) {
        setSendError(sendError, error)
    } else {
        setDraft(draft, "")
        setSendInfo(sendInfo, info)
        setReloadTick(reloadTick, getReloadTick(reloadTick) + 1)
        onSent()
    }
}
