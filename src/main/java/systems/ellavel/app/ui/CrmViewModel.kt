/*
 * Holds the CRM client list for the UI as Compose state and derives filtered, phone-deduplicated
 * views from it. Loading goes through reload, which fetches from the repository, sorts newest
 * first and turns any exception into a Failed state. refresh, pullRefresh, save, deleteDuplicates
 * and openById all lead into reload. The read-only helpers visible, dupCounts, duplicates and
 * firstWithPhone work only on a Ready state and group cards by crmPhoneKey. Mutations run on
 * viewModelScope, most by passing a prebuilt op object to launch.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.util.Locale
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.CrmPhoneOpResponse
import systems.ellavel.app.data.CrmSaveRequest
import systems.ellavel.app.data.ServiceLocator

/** Normalizes CRM/order phones for matching (last 9 digits, mobile core). */
fun crmPhoneKey(phone: String): String {
    // Keeps only the digits and then their last nine, so country and trunk prefixes drop out. For
    // example, "+380 (67) 123-45-67" gives 380671234567 and then "671234567", the same key as "067
    // 123 45 67".
    val d = phone.filter { it.isDigit() }
    // A phone with no digits yields an empty key, which callers treat as "no key" rather than as a
    // match.
    if (d.isEmpty()) return ""
    // Fewer than nine digits are returned whole.
    return d.takeLast(9)
}

class CrmViewModel : ViewModel() {

    /**
     * Loading until the first reload finishes, then Ready with the sorted list or Failed with a
     * message.
     */
    var state by mutableStateOf<ListUi<CrmClient>>(ListUi.Loading)
        private set

    var query by mutableStateOf("")
    /**
     * Both are read by visible on each call. The value "all" turns off the status match; any other
     * value must equal the client's status exactly.
     */
    var statusFilter by mutableStateOf("all")

    /** Блокує повторне збереження, поки попереднє ще триває. */
    var saving by mutableStateOf(false)
        private set

    /**
     * True only while pullRefresh's reload runs; refresh signals loading through state instead.
     */
    var refreshing by mutableStateOf(false)
        private set

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Swapping in Loading hides the current list, unlike pullRefresh.
            state = ListUi.Loading
            reload()
        }
    }

    /** Pull-to-refresh: тягне дані у фоні, існуючий список лишається видимим. */
    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            // reload catches its own exceptions, so this reset is reached after a failed fetch
            // too.
            refreshing = false
        }
    }

    internal suspend fun reload() {
        // Any exception from the repository or the sort becomes Failed, with a fallback message
        // when the exception carries none.
        state = try {
            ListUi.Ready(ServiceLocator.crmRepository.list().sortedWith(CrmNewestFirstComparator()))
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    /**
     * Клієнти з обраним прапорцем архіву, відфільтровані пошуком/статусом.
     * Дублі за номером телефону згортаємо: рівно ОДНА картка на номер
     * (перша у списку).
     */
    fun visible(archived: Boolean = false): List<CrmClient> {
        // Returns nothing while Loading or Failed.
        val all = (state as? ListUi.Ready)?.items ?: return emptyList()
        // The query is trimmed and lowercased once. Name matching is case-insensitive, while phone
        // matching is a plain substring test on each phone string.
        val q = query.trim().lowercase(Locale.ROOT)
        val filtered = all.filter { c ->
            if (c.archived != archived) return@filter false
            val matchS = statusFilter == "all" || c.status == statusFilter
            val matchQ = q.isEmpty() || c.name.lowercase(Locale.ROOT).contains(q) ||
                c.getAllPhones().any { it.contains(q) }
            matchS && matchQ
        }
        // Dedup runs after filtering and uses only the primary phone. The first surviving card per
        // key stays, in the order reload sorted by, and every card with an empty key is kept.
        val seen = HashSet<String>()
        return filtered.filter { c ->
            val k = crmPhoneKey(c.phone)
            if (k.isEmpty()) true else seen.add(k)
        }
    }

    /** Кількість карток (з обраним прапорцем архіву) на кожен ключ номера. */
    fun dupCounts(archived: Boolean = false): Map<String, Int> {
        // Counts over the whole loaded list for the chosen archive flag, ignoring query and
        // status, so a count can exceed what visible shows for that key. Empty keys are skipped.
        val all = (state as? ListUi.Ready)?.items ?: return emptyMap()
        val map = HashMap<String, Int>()
        all.forEach { c ->
            if (c.archived != archived) return@forEach
            val k = crmPhoneKey(c.phone)
            if (k.isNotEmpty()) map[k] = (map[k] ?: 0) + 1
        }
        return map
    }

    /** Папка дублів клієнта: всі картки з тим же ключем номера, відсортовані.
     *  Якщо таких нема — лише сама картка. */
    fun duplicates(client: CrmClient): List<CrmClient> {
        // Unlike visible and dupCounts, the group takes in archived and active cards alike.
        val k = crmPhoneKey(client.phone)
        val all = (state as? ListUi.Ready)?.items ?: return listOf(client)
        // A card without a phone key has no duplicates.
        if (k.isEmpty()) return listOf(client)
        val comparator = CrmDuplicatesNewestFirstComparator()
        // The list is empty only when no loaded card shares the key, for example when the client
        // is missing from the current list; the client alone is returned then.
        return all.filter { crmPhoneKey(it.phone) == k }
            .sortedWith(CrmDuplicatesIdTiebreakComparator(comparator))
            .ifEmpty { listOf(client) }
    }

    /** Перша картка з тим самим ключем номера, крім [excludingId] (для попередження про дубль). */
    fun firstWithPhone(key: String, excludingId: String): CrmClient? {
        // An empty key never matches, so cards without phones never raise a duplicate warning.
        // excludingId keeps the card being edited from matching itself.
        if (key.isEmpty()) return null
        return (state as? ListUi.Ready)?.items?.firstOrNull { it.id != excludingId && crmPhoneKey(it.phone) == key }
    }

    /**
     * Видалити дубльовані картки (друге+), залишити зі списку першу (canonical).
     * [onDone] отримує canonical-картку (або null, якщо дублів нема).
     */
    fun deleteDuplicates(client: CrmClient, onDone: (CrmClient?) -> Unit) {
        viewModelScope.launch {
            // The group comes from the last loaded state. Its first element is the canonical card
            // that is kept.
            val group = duplicates(client)
            if (group.size < 2) { onDone(null); return@launch }
            val canonical = group.first()
            // Deletes run one after another, and cards with a blank id are skipped.
            group.drop(1).filter { it.id.isNotBlank() }.forEach {
                ServiceLocator.crmRepository.action("delete", it.id)
            }
            // Reloads before onDone so the caller gets the canonical card together with a fresh
            // list.
            reload()
            onDone(canonical)
        }
    }

    /** Зберегти клієнта з перевіркою на дубль номера. */
    fun saveWithDupCheck(
        originalPhone: String,
        req: CrmSaveRequest,
        nextCall: String,
        onDup: (String, String) -> Unit,
        onResult: (Boolean) -> Unit,
    ) {
        // Ignored while another save is running. The op receives this view model along with the
        // callbacks.
        if (saving) return
        viewModelScope.launch(block = CrmSaveWithDupCheckOp(req, originalPhone, this, onDup, nextCall, onResult))
    }

    fun save(req: CrmSaveRequest, nextCall: String = "", onResult: (Boolean) -> Unit) {
        if (saving) return
        viewModelScope.launch {
            // The flag covers both the save and the next-call action.
            saving = true
            // A blank id counts as a failed save.
            val id = ServiceLocator.crmRepository.saveGetId(req)
            // Нагадування «Наступний дзвінок» ставимо окремим action'ом.
            if (id.isNotBlank() && nextCall.isNotBlank()) {
                ServiceLocator.crmRepository.action("next_call", id, nextCall = nextCall)
            }
            saving = false
            // Reloads only after a successful save, then reports success as a non-blank id.
            if (id.isNotBlank()) reload()
            onResult(id.isNotBlank())
        }
    }

    /**
     * This and the later mutations launch an op object as the coroutine body. Every op except the
     * ignoreDups one also gets this view model. None of them checks saving.
     */
    fun setStatus(id: String, status: String, cancelReason: String = "", onResult: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(block = CrmSetStatusOp(id, status, cancelReason, this, onResult))
    }

    fun setPay(id: String, pay: String, onResult: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(block = CrmSetPayOp(id, pay, this, onResult))
    }

    fun aiAcceptStatus(id: String, status: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch(block = CrmAiAcceptStatusOp(id, status, this, onResult))
    }

    fun aiAcceptNextCall(id: String, date: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch(block = CrmAiAcceptNextCallOp(id, date, this, onResult))
    }

    /** «Мій робочий статус». */
    fun setWorkTag(id: String, tag: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch(block = CrmSetWorkTagOp(id, tag, this, onResult))
    }

    /** Додати номер телефону до існуючої картки. */
    fun addPhone(id: String, phone: String, onResult: (CrmPhoneOpResponse) -> Unit) {
        viewModelScope.launch(block = CrmAddPhoneOp(id, phone, this, onResult))
    }

    /** Видалити номер телефону з картки. */
    fun delPhone(id: String, phone: String, onResult: (CrmPhoneOpResponse) -> Unit) {
        viewModelScope.launch(block = CrmDelPhoneOp(id, phone, this, onResult))
    }

    fun ignoreDups(ids: List<String>, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(block = CrmIgnoreDupsOp(onResult, ids))
    }

    /** Злити всі [fromIds] у [into]. */
    fun mergeInto(into: String, fromIds: List<String>, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch(block = CrmMergeIntoOp(fromIds, into, this, onResult))
    }

    fun quickTemp(id: String, temp: String) {
        // No callback, so the caller gets no result.
        viewModelScope.launch(block = CrmQuickTempOp(id, temp, this))
    }

    fun setArchived(id: String, archived: Boolean, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch(block = CrmSetArchivedOp(archived, id, this, onResult))
    }

    fun delete(id: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(block = CrmDeleteOp(id, this, onResult))
    }

    /** Подтягнути список і відкрити картку за id. */
    fun openById(id: String, onFound: (CrmClient?) -> Unit) {
        viewModelScope.launch {
            // Reloads first so a card created elsewhere can be found. onFound gets null when the
            // id is absent or the load failed.
            reload()
            onFound((state as? ListUi.Ready)?.items?.find { it.id == id })
        }
    }
}
