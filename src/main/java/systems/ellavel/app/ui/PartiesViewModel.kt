/*
 * Holds a paged list of parties, its stats and a pending import as Compose state, loaded through
 * ServiceLocator.partiesRepository in viewModelScope coroutines. refresh and pullRefresh both
 * reload stats and then the first page, differing only in which flag they raise, while loadMore
 * appends the next page. loadPage keeps offset equal to rows.size and uses the resets counter to
 * drop stale replies. take, applyPending and upload report back through callbacks.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.PartiesFilter
import systems.ellavel.app.data.PartiesMeta
import systems.ellavel.app.data.PartiesTakeResponse
import systems.ellavel.app.data.PartyFacets
import systems.ellavel.app.data.PartyPending
import systems.ellavel.app.data.PartyRow
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.isForbiddenMessage

class PartiesViewModel : ViewModel() {
    var rows by mutableStateOf(listOf<PartyRow>())
        private set
    var total by mutableStateOf(0)
        private set
    var facets by mutableStateOf(PartyFacets())
        private set
    var kvedNames by mutableStateOf(mapOf<String, String>())
        private set
    var meta by mutableStateOf(PartiesMeta())
        private set
    var pending by mutableStateOf<PartyPending?>(null)
        private set
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var refreshing by mutableStateOf(false)
        private set
    var error by mutableStateOf("")
        private set
    /**
     * Derived from the error text, so it changes only when error does.
     */
    val forbidden: Boolean get() = error.isForbiddenMessage()
    var filter by mutableStateOf(PartiesFilter())
        private set
    var query by mutableStateOf("")

    private var offset = 0
    /** Counts the list's resets, so a page asked for before the latest reset is dropped. */
    private var resets = 0
    /**
     * With 50 rows of 120, more pages remain; with total 0 it is false.
     */
    val hasMore: Boolean get() = rows.size < total

    init { refresh() }

    fun apply(f: PartiesFilter) { filter = f; refresh() }

    fun refresh() {
        viewModelScope.launch {
            loading = true; offset = 0
            loadStats(); loadPage(reset = true)
            loading = false
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true; offset = 0
            loadStats(); loadPage(reset = true)
            refreshing = false
        }
    }

    fun loadMore() {
        // Blocks a second append while one is running, since both would request the same offset.
        if (loadingMore || !hasMore) return
        viewModelScope.launch { loadingMore = true; loadPage(reset = false); loadingMore = false }
    }

    private suspend fun loadStats() {
        val r = ServiceLocator.partiesRepository.stats()
        // A failed stats call keeps the previous meta and pending and sets no error.
        if (r.ok) { meta = r.meta; pending = r.pending }
    }

    private suspend fun loadPage(reset: Boolean) {
        if (reset) resets++
        val n = resets
        val r = ServiceLocator.partiesRepository.list(filter, PAGE, if (reset) 0 else offset)
        // A reset made while this request ran has moved resets on, so this reply is dropped:
        // refresh takes n=1, apply then takes n=2, and the first reply is discarded. Appends do
        // not bump resets.
        if (n != resets) return
        if (r.ok) {
            rows = if (reset) r.rows else rows + r.rows
            total = r.total
            facets = r.facets
            // An empty name map keeps the names already loaded.
            if (r.kvedname.isNotEmpty()) kvedNames = r.kvedname
            // After two pages of 50, the next append asks from offset 100.
            offset = rows.size
            error = ""
        } else {
            error = r.error.ifBlank { "Не вдалося завантажити список" }
            // A failed reset clears the list, but a failed append keeps the rows already shown.
            if (reset) rows = emptyList()
        }
    }

    fun take(n: Int, onResult: (PartiesTakeResponse) -> Unit) {
        viewModelScope.launch {
            onResult(ServiceLocator.partiesRepository.take(filter, n))
        }
    }

    fun applyPending(onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val r = ServiceLocator.partiesRepository.applyPending()
            // refresh runs in its own coroutine, so onResult can fire before the reload ends.
            if (r.ok) { pending = null; refresh() }
            onResult(r.ok, if (r.ok) "Імпорт застосовано: ${r.total}" else r.error.ifBlank { "Не вдалося застосувати" })
        }
    }

    fun upload(bytes: ByteArray, name: String, mime: String, onResult: (String) -> Unit) {
        viewModelScope.launch(block = PartiesUploadOp(bytes, name, mime, this, onResult))
    }

    companion object { const val PAGE = 50 }
}
