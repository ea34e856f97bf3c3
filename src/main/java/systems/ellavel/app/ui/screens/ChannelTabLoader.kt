package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.CrmDraft

/**
 * Applique à l'onglet courant le canal demandé dans CrmDraft.
 *
 * Si CrmDraft.openChannel est nul ou inconnu, on conserve l'état courant
 * tout en purgeant la demande globale.
 */
internal suspend fun MutableState<String>.loadChannelTab() {
    // Reads the shared request once, so the later clear cannot race this read within the function.
    val requestedChannel = CrmDraft.openChannel
    requestedChannel?.let { channel -> clientChannelFromFeed(channel)?.let { selected -> value = selected } }
    // Cleared even when the channel is null or unrecognised, so a stale request is never applied
    // twice.
    CrmDraft.openChannel = null
}
