package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CrmFindOrCreateResponse
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.ViberThread

class ViberDetailViewModel : ViewModel() {

    /** The number currently being marked read, so a repeated call can't double-fire it. */
    private var markReadFor: String? = null

    /** Marks the thread read, at most one request in flight per number. Best-effort:
     *  failures are ignored and onDone runs once the request has finished either way. */
    fun markRead(p: String, onDone: () -> Unit) {
        // A second call for the same number while one is pending is dropped, and its onDone never
        // runs.
        if (p.isBlank() || p == markReadFor) return
        markReadFor = p
        viewModelScope.launch {
            runCatching { ServiceLocator.viberRepository.markRead(p) }
            // Cleared only after the request finishes, which lets the next call for this number
            // through.
            markReadFor = null
            onDone()
        }
    }

    var thread: ViberThread? by mutableStateOf(null)
        private set
    var loading by mutableStateOf(true)
        private set
    var sending by mutableStateOf(false)
        private set
    var sendError by mutableStateOf(false)
        private set
    var addingCrm by mutableStateOf(false)
        private set
    var signing by mutableStateOf(false)
        private set

    /** Signs this number as a client under the given name. */
    fun signClient(name: String, onResult: (Boolean) -> Unit) {
        val p = phone
        // The signing flag guards against a double tap; it is set inside the coroutine, so two
        // calls in the same frame can both pass.
        if (p == null || name.isBlank() || signing) return
        viewModelScope.launch {
            signing = true
            val ok = ServiceLocator.crmRepository.signClient(p, name.trim())
            if (ok) {
                // The local copy is patched instead of reloaded, and the list is flagged dirty so
                // it re-fetches.
                thread = thread?.copy(crm_client_id = ServiceLocator.crmRepository.findPhone(p).id)
                ViberListViewModel.dirty = true
            }
            signing = false
            onResult(ok)
        }
    }

    /** Put this number in the CRM. */
    fun addToCrm(onResult: (CrmFindOrCreateResponse) -> Unit) {
        val p = phone
        if (p == null) return
        if (addingCrm) return
        viewModelScope.launch {
            addingCrm = true
            val r = ServiceLocator.crmRepository.findOrCreate(p, "", "viber")
            addingCrm = false
            onResult(r)
        }
    }

    private var phone: String? = null

    /** The newest message timestamp we have, as of now. The poll compares against this. */
    private var lastSeenTs = 0L

    fun load(p: String) {
        this.phone = p
        viewModelScope.launch {
            loading = true
            thread = try { ServiceLocator.viberRepository.thread(p) } catch (e: Exception) { null }
            // Keeps the previous value when the fetch fails or the thread has no last_ts, so a
            // failed load never rewinds the poll baseline.
            lastSeenTs = thread?.last_ts ?: lastSeenTs
            loading = false
        }
    }

    /**
     * Cheap check while this thread is open: only re-fetch when a new message has
     * actually landed.
     */
    fun poll() {
        val p = phone ?: return
        viewModelScope.launch {
            val ts = runCatching { ServiceLocator.viberRepository.ts() }.getOrNull() ?: return@launch
            val latest = ts.last_ts
            // Only a strictly newer timestamp triggers a re-fetch; equal or older values mean
            // nothing new, so a poll that sees no change costs one small request.
            if (latest <= lastSeenTs) return@launch
            // Advanced before the fetch, so a failed thread fetch is not retried until a yet newer
            // message arrives.
            lastSeenTs = latest
            runCatching { ServiceLocator.viberRepository.thread(p) }.getOrNull()?.let { thread = it }
        }
    }

    /** Sends and reloads, so the reply appears as an outgoing message. On failure
     *  sets sendError so the failure is visible. */
    fun send(text: String) {
        val p = phone ?: return
        if (text.isBlank() || sending) return
        viewModelScope.launch {
            sending = true
            sendError = false
            val ok = ServiceLocator.viberRepository.reply(p, text)
            sending = false
            // A successful send reloads the whole thread, which also moves lastSeenTs forward.
            if (ok) load(p) else sendError = true
        }
    }
}
