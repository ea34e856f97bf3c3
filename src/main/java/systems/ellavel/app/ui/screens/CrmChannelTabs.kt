/*
 * Shows one client's conversation on a single channel at a time, with a reply box that sends on
 * that channel. The selected tab and a reload counter key an effect that fetches the thread. Most
 * other state is remembered per client and tab, so switching tabs starts with no thread, an empty
 * draft and no messages. Each composition builds a CrmChannelTabsSendAction that holds the current
 * tab, thread and state holders, including reloadTick.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.ClientThreadResponse
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen

/** The card's channel tab for a feed channel key (CrmDraft.openChannel); null for a channel with no tab. */
internal fun clientChannelFromFeed(channel: String): String? = when (channel) {
    "viber" -> "viber"
    "telegram", "tg", "bot" -> "tg"
    "chat" -> "chat"
    else -> null
}

/**
 * The client's messages on one channel at a time (Viber, Telegram when the client has a dialog, the
 * website chat) and a reply sent on it. Without a loaded thread the reply goes to the client's phone
 * (Viber) or Telegram dialog [tgKey].
 */
@Composable
internal fun CrmChannelTabs(client: CrmClient, tgKey: String, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts on Viber for each new client. The effect below runs loadChannelTab on this same state
    // once per client id.
    val tab = remember(client.id) { mutableStateOf("viber") }
    LaunchedEffect(client.id) { tab.loadChannelTab() }
    // This file never changes it; it is handed to the send action. Any change reruns the load
    // effect.
    val reloadTick = remember(client.id) { mutableStateOf(0) }
    // Keyed on the tab, so a tab switch resets the thread to null before the new channel's load
    // finishes, and the old channel's messages are not shown under the new tab.
    val thread = remember(client.id, tab.value) { mutableStateOf<ClientThreadResponse?>(null) }
    val loadError = remember(client.id, tab.value) { mutableStateOf("") }
    // Reruns on a new client, a new tab or a reloadTick change. On failure the last loaded thread
    // stays and only the error text is set.
    LaunchedEffect(client.id, tab.value, reloadTick.value) {
        ServiceLocator.workRepository.thread(client.id, tab.value)
            .onSuccess { thread.value = it; loadError.value = "" }
            .onFailure { loadError.value = it.message.orEmpty() }
    }
    val draft = remember(client.id, tab.value) { mutableStateOf("") }
    // Keyed only on the client id, so a send in progress keeps the button disabled even after a
    // tab switch.
    val sending = remember(client.id) { mutableStateOf(false) }
    val sendError = remember(client.id, tab.value) { mutableStateOf<String?>(null) }
    val sendInfo = remember(client.id, tab.value) { mutableStateOf<String?>(null) }
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // The Telegram chip is left out when tgKey is blank, because listOfNotNull drops
                // its null pair and leaves only Viber and Сайт.
                listOfNotNull("viber" to "💬 Viber", ("tg" to "✈️ Telegram").takeIf { tgKey.isNotBlank() }, "chat" to "🌐 Сайт")
                    .forEach { (key, label) -> EllavelChip(tab.value == key, { tab.value = key }) { Text(label) } }
            }
            if (loadError.value.isNotBlank()) Text(loadError.value, color = dim, style = MaterialTheme.typography.bodySmall)
            val t = thread.value
            // Only the newest 20 messages show: with 35, messages 16 to 35. An empty text falls
            // back to the attachment name, and "out" messages get the right arrow.
            t?.messages.orEmpty().takeLast(20).forEach { m ->
                Text((if (m.dir == "out") "→ " else "← ") + m.text.ifBlank { m.att?.name.orEmpty() },
                    style = MaterialTheme.typography.bodySmall, color = if (m.dir == "out") MaterialTheme.colorScheme.onSurface else dim)
            }
            if (t != null && t.warn.isNotBlank()) Text(t.warn, color = EllavelCoral, style = MaterialTheme.typography.bodySmall)
            // The composer is hidden only when a loaded thread has can_send false. With no thread
            // yet, or after a failed first load, it stays.
            if (t != null && !t.can_send) Text(t.why.ifBlank { "Надіслати в цей канал не можна" }, color = dim, style = MaterialTheme.typography.bodySmall)
            else {
                OutlinedTextField(draft.value, { draft.value = it }, Modifier.fillMaxWidth(), label = { Text("Текст повідомлення") })
                // Without a thread, the action gets a response built from the tab, whose key is
                // tgKey on the tg tab and empty on the others. The button is enabled only for a
                // non-blank draft with no send in flight.
                EllavelButton(
                    onClick = CrmChannelTabsSendAction(scope, sending, tab.value, t ?: ClientThreadResponse(ch = tab.value, key = if (tab.value == "tg") tgKey else ""),
                        client, onSent, sendError, sendInfo, draft, reloadTick),
                    enabled = draft.value.isNotBlank() && !sending.value,
                ) { Text(if (sending.value) "Надсилання…" else "Надіслати") }
            }
            // Error and info are remembered per tab, so both clear on a tab switch.
            sendError.value?.let { Text(it, color = EllavelCoral, style = MaterialTheme.typography.bodySmall) }
            sendInfo.value?.let { Text(it, color = EllavelGreen, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
