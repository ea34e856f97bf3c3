package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.CrmDraft

/**
 * Switches the current tab to the channel requested in CrmDraft.
 *
 * When CrmDraft.openChannel is null or unknown the current tab is kept; the shared request is
 * cleared either way.
 */
internal suspend fun MutableState<String>.loadChannelTab() {
    // Reads the shared request once, so the later clear cannot race this read within the function.
    val requestedChannel = CrmDraft.openChannel
    requestedChannel?.let { channel -> clientChannelFromFeed(channel)?.let { selected -> value = selected } }
    // Cleared even when the channel is null or unrecognised, so a stale request is never applied
    // twice.
    CrmDraft.openChannel = null
}
