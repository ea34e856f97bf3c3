package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.ViberThread

class ViberListViewModel : ViewModel() {

    var state: ListUi<ViberThread> by mutableStateOf(ListUi.Loading)
        private set
    var refreshing by mutableStateOf(false)
        private set
    var query by mutableStateOf("")
    var showArchived by mutableStateOf(false)

    // last_ts/unread last seen, to detect new inbound via the cheap ts gate
    private var lastSeenTs = 0L
    /**
     * -1 matches no real unread total, so the first successful poll after start always triggers a
     * reload even when the counts are zero.
     */
    private var lastSeenUnread = -1

    /** currently shown (filtered by the active folder + search) */
    fun visible(items: List<ViberThread>): List<ViberThread> {
        val f = items.filter { it.archived == showArchived }
        val q = query.trim()
        if (q.isEmpty()) return f
        // Phone matching compares digits only, so "+380 67" finds "38067…"; a query without digits
        // never matches phones.
        val digits = q.filter { it.isDigit() }
        return f.filter {
            it.client_name.contains(q, true) ||
                (digits.isNotEmpty() && it.phone.filter(Char::isDigit).contains(digits))
        }
    }

    fun archivedCount(): Int = (state as? ListUi.Ready)?.items?.count { it.archived } ?: 0

    /** Move/restore a thread: tick it instantly in the list, then confirm
     *  with the server; a failure reloads the list from the server. */
    fun setArchived(phone: String, archived: Boolean, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // Only a Ready list is ticked optimistically; while loading or failed, the server call
            // still runs and a failure reloads.
            val cur = state
            if (cur is ListUi.Ready) {
                state = ListUi.Ready(cur.items.map {
                    if (it.phone == phone) it.copy(archived = archived) else it
                })
            }
            val ok = ServiceLocator.viberRepository.setArchived(phone, archived)
            if (!ok) reload()
            onResult(ok)
        }
    }

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            state = ListUi.Loading
            reload()
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            refreshing = false
        }
    }

    /** Poll of the cheap ts gate; reloads the list only when last_ts
     *  advanced or unread changed, or when [dirty] is set. */
    fun poll() {
        viewModelScope.launch {
            if (dirty) {
                // Cleared before reload, so a set during the fetch is kept for the next poll.
                dirty = false
                reload()
                return@launch
            }
            // A failed ts call is ignored; the list stays as it is until a later poll succeeds.
            runCatching { ServiceLocator.viberRepository.ts() }.onSuccess { t ->
                if (t.last_ts > lastSeenTs || t.unread != lastSeenUnread) reload()
            }
        }
    }

    private suspend fun reload() {
        state = try {
            val items = ServiceLocator.viberRepository.list()
            // Recompute the gate watermarks from this inbox snapshot, only
            // after list() succeeds so a failed fetch never swallows a gate advance.
            lastSeenTs = items.maxOfOrNull { it.last_ts } ?: lastSeenTs
            lastSeenUnread = items.sumOf { it.unread }
            ListUi.Ready(items)
        } catch (e: Exception) {
            // A failed fetch replaces the list with an error, leaving the gate watermarks
            // unchanged so the next poll retries.
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    companion object {
        /**
         * When set, the next [poll] refetches the inbox without consulting
         * the ts gate.
         */
        @Volatile var dirty: Boolean = false
    }
}
