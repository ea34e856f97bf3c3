/*
 * Holds a CRM feed as Compose state and derives filtered lists from it for the screen. Both
 * refresh and pullRefresh call reload. On success reload replaces rows and counts from the
 * repository; on failure it sets error and keeps the old data. visible applies the chip, then
 * source, temperature, AI temperature and the debounced query. kanbanRows applies the same filters
 * without the chip and searches fewer fields. move changes a row locally first, sends the change,
 * then reloads.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CrmFeedCounts
import systems.ellavel.app.data.CrmFeedRow
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.isForbiddenMessage

class CrmFeedViewModel : ViewModel() {
    var rows by mutableStateOf(emptyList<CrmFeedRow>()); private set
    var counts by mutableStateOf(CrmFeedCounts()); private set
    var loading by mutableStateOf(true); private set
    var refreshing by mutableStateOf(false); private set
    /**
     * An empty string means no failure; only a successful reload clears it.
     */
    var error by mutableStateOf(""); private set
    val forbidden: Boolean get() = error.isForbiddenMessage()
    var chip by mutableStateOf("unhandled")
    var source by mutableStateOf(""); private set
    var temp by mutableStateOf<String?>(null)
    var aiTemp by mutableStateOf<String?>(null)
    var query by mutableStateOf("")
    /**
     * Filtering reads this value, not query; it changes only when applyQuery copies the text in.
     */
    var debounced by mutableStateOf(""); private set

    init {
        // The stored source arrives asynchronously, so the first lists may be built with no source
        // filter.
        viewModelScope.launch { source = ServiceLocator.sessionStore.feedSource() }
        refresh()
    }

    fun pickSource(v: String) {
        source = v
        // Sets source locally first so the filters apply at once, then launches
        // CrmFeedPickSourceOp with the same value.
        viewModelScope.launch(block = CrmFeedPickSourceOp(v))
    }

    fun sources(): List<String> = rows.map { it.source }.filter { it.isNotBlank() }.distinct().sorted()

    fun applyQuery(q: String) { debounced = q }

    fun refresh() {
        viewModelScope.launch {
            // Initial and manual loads use separate flags from pull-to-refresh, so the UI can show
            // a different indicator for each.
            loading = true
            reload()
            loading = false
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            refreshing = false
        }
    }

    private suspend fun reload() {
        val result = ServiceLocator.crmRepository.feed()
        if (result.ok) {
            rows = result.rows
            counts = result.counts
            error = ""
        } else {
            // A blank repository error is replaced with a fallback message, so error stays
            // non-blank and forbidden can be checked against it.
            error = result.error.ifBlank { "Не вдалося завантажити стрічку" }
        }
    }

    /**
     * An unknown key yields 0 instead of failing.
     */
    fun count(key: String): Int = when (key) {
        "unhandled" -> counts.unhandled
        "overdue" -> counts.overdue
        "wait" -> counts.wait
        "nonext" -> counts.nonext
        "notcrm" -> counts.notcrm
        "today" -> counts.today
        "mine" -> counts.mine
        "all" -> counts.all
        else -> 0
    }

    val canFilterMine: Boolean get() = UserSession.name.isNotBlank()

    fun visible(): List<CrmFeedRow> {
        // Unmatched chip values show every row; the mine filter never matches a row whose resp is
        // blank.
        var list = when (chip) {
            "unhandled" -> rows.filter { it.unhandled }
            "overdue" -> rows.filter { it.overdue > 0 }
            "wait" -> rows.filter { it.wait > 0 }
            "nonext" -> rows.filter { it.nonext }
            "notcrm" -> rows.filter { it.crm_id.isBlank() }
            "mine" -> rows.filter { it.resp.isNotBlank() && it.resp == UserSession.name }
            "today" -> rows.filter { it.today }
            else -> rows
        }
        if (source.isNotBlank()) list = list.filter { it.source == source }
        temp?.let { t -> list = list.filter { it.temp == t } }
        aiTemp?.let { a ->
            list = list.filter {
                when {
                    // Whenever an AI filter is set, rows with a negative ai_temp are dropped. For
                    // example, 67 counts as hot, 50 as warm and 33 as cold; any value other than
                    // hot or warm selects cold.
                    it.ai_temp < 0 -> false
                    a == "hot" -> it.ai_temp >= 67
                    a == "warm" -> it.ai_temp in 34..66
                    else -> it.ai_temp <= 33
                }
            }
        }
        val query = debounced.trim()
        if (query.isNotEmpty()) {
            // The phone match compares digits only, so the query "067 12" becomes "06712" and is
            // found in "+38 (067) 123".
            val q = query.filter(Char::isDigit)
            list = list.filter {
                it.name.contains(query, true)
                    || it.last_text.contains(query, true)
                    || it.in_text.contains(query, true)
                    || (q.isNotEmpty() && it.phone.filter(Char::isDigit).contains(q))
            }
        }
        return list
    }

    fun kanbanRows(): List<CrmFeedRow> {
        var list = rows
        if (source.isNotBlank()) list = list.filter { it.source == source }
        temp?.let { t -> list = list.filter { it.temp == t } }
        aiTemp?.let { a ->
            list = list.filter {
                when {
                    it.ai_temp < 0 -> false
                    a == "hot" -> it.ai_temp >= 67
                    a == "warm" -> it.ai_temp in 34..66
                    else -> it.ai_temp <= 33
                }
            }
        }
        val query = debounced.trim()
        if (query.isNotEmpty()) {
            val q = query.filter(Char::isDigit)
            list = list.filter {
                // Unlike visible, this searches only name and phone, not the message texts.
                it.name.contains(query, true) || (q.isNotEmpty() && it.phone.filter(Char::isDigit).contains(q))
            }
        }
        return list
    }

    fun move(
        row: CrmFeedRow,
        status: String,
        workTag: String? = null,
        cancelReason: String = "",
        onResult: (Boolean, String) -> Unit = { _, _ -> }
    ) {
        // A row with no CRM card cannot be moved, so the callback gets false and nothing is
        // launched.
        if (row.crm_id.isBlank()) {
            onResult(false, "У цієї людини ще немає картки CRM")
            return
        }
        viewModelScope.launch {
            // This is an optimistic update of every row with the same crm_id; a null workTag keeps
            // the current tag.
            rows = rows.map {
                if (it.crm_id == row.crm_id) it.copy(status = status, work_tag = workTag ?: it.work_tag) else it
            }
            val result = ServiceLocator.crmRepository.quickMove(row.crm_id, status, workTag, cancelReason)
            reload()
            // Reports the quickMove outcome, not the reload's.
            onResult(result.ok, result.error)
        }
    }
}
