package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.launch
import systems.ellavel.app.data.Deal
import systems.ellavel.app.data.FinCategoryMap
import systems.ellavel.app.data.FinanceRecord
import systems.ellavel.app.data.FinanceSaveRequest
import systems.ellavel.app.data.FinanceSummaryResponse
import systems.ellavel.app.data.ServiceLocator

/** Екран фінансів: записи за період, дашборд обраного місяця і категорії. */
class FinanceViewModel : ViewModel() {
    var state by mutableStateOf<ListUi<FinanceRecord>>(ListUi.Loading)
        private set
    /** Обраний період-ідентифікатор (today / 7d / 30d). */
    var period by mutableStateOf("30d")
    var saving by mutableStateOf(false)
        private set
    /** true під час pull-to-refresh — тримає спінер, поки тягнуться дані. */
    var refreshing by mutableStateOf(false)
        private set

    /** Дашборд: обраний місяць, зведення і угоди за нього. */
    var dashMonth by mutableStateOf(DealsViewModel.currentMonth())
        private set
    var summary by mutableStateOf<FinanceSummaryResponse?>(null)
        private set
    var monthDeals by mutableStateOf<List<Deal>>(emptyList())
        private set
    var dashLoading by mutableStateOf(false)
        private set
    var dashError by mutableStateOf(false)
        private set

    /** Категорії фінансових записів. */
    var categories by mutableStateOf(FinCategoryMap())
        internal set

    init { refresh(); loadDash(); loadCategories() }

    /**
     * A failure or a non-ok reply leaves the previous categories.
     */
    private suspend fun reloadCategories() {
        runCatching { ServiceLocator.financeRepository.loadCategories() }
            .getOrNull()?.let { if (it.ok) categories = it.categories }
    }

    fun loadCategories() { viewModelScope.launch { reloadCategories() } }

    fun addCategory(type: String, name: String, onResult: (Boolean) -> Unit) {
        // A blank name is rejected locally with no request sent.
        val v = name.trim(); if (v.isEmpty()) { onResult(false); return }
        viewModelScope.launch(block = FinanceAddCategoryOp(type, v, this, onResult))
    }
    fun delCategory(type: String, name: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(block = FinanceDelCategoryOp(type, name, this, onResult))
    }
    fun renameCategory(type: String, oldName: String, newName: String, onResult: (Boolean) -> Unit) {
        // Renaming to the same name or to a blank one reports false and sends no request.
        val v = newName.trim(); if (v.isEmpty() || v == oldName) { onResult(false); return }
        viewModelScope.launch(block = FinanceRenameCategoryOp(type, oldName, v, this, onResult))
    }

    /** Повне перезавантаження: записи, дашборд і категорії. */
    fun refresh() {
        // The Loading state is set only here, not in pullRefresh, so pulling keeps the old list on
        // screen.
        viewModelScope.launch { state = ListUi.Loading; reload() }
        // These run next to the record reload, not after it.
        loadDash(); loadCategories()
    }

    /** Pull-to-refresh: записи, дашборд і категорії; спінер тримається до кінця. */
    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            // The steps run in sequence so the spinner covers them. loadDash only launches its own
            // coroutine, though, so the dashboard may still be loading after refreshing turns
            // false.
            reload()
            loadDash()
            reloadCategories()
            refreshing = false
        }
    }

    /** Місяці для вибору на дашборді — без першого пункту списку угод. */
    fun monthOptions(): List<Pair<String, String>> = DealsViewModel.monthOptions().drop(1)

    /**
     * A blank or unchanged month triggers no reload.
     */
    fun selectDashMonth(m: String) { if (m != dashMonth && m.isNotBlank()) { dashMonth = m; loadDash() } }

    fun loadDash() {
        viewModelScope.launch {
            dashLoading = true; dashError = false
            // A reply for a month that is no longer selected is dropped: the newer load sets the screen.
            val m = dashMonth
            // A non-ok summary keeps the previous summary without setting dashError.
            runCatching { ServiceLocator.dealsRepository.summary(m) }
                .onSuccess { if (it.ok && m == dashMonth) summary = it }
                .onFailure { dashError = true }
            // The summary and deals calls fail independently; one error still lets the other
            // result be applied.
            runCatching { ServiceLocator.dealsRepository.deals(m) }
                .onSuccess { if (m == dashMonth) monthDeals = it.deals }
                .onFailure { dashError = true }
            dashLoading = false
        }
    }

    internal suspend fun reload() {
        state = try {
            ListUi.Ready(ServiceLocator.financeRepository.list())
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    /** Записи, що потрапляють в обраний період. */
    fun visible(): List<FinanceRecord> {
        val items = (state as? ListUi.Ready)?.items ?: return emptyList()
        val now = System.currentTimeMillis() / 1000
        val from = when (period) {
            "today" -> ZoneId.of("Europe/Kiev").let { LocalDate.now(it).atStartOfDay(it).toEpochSecond() } // початок доби за Києвом
            "30d" -> now - 30 * 86400
            "7d" -> now - 7 * 86400
            else -> 0L
        }
        // An unknown period gives from = 0, so every record with a non-negative ts passes.
        return items.filter { it.ts >= from }
    }


    fun totals(): FinTotals {
        var spend = 0.0; var income = 0.0; var invest = 0.0
        // Each record falls in exactly one class, so a sum counts it at most once. The totals
        // follow the same period filter as the visible list.
        for (r in visible()) when (FinanceClass.of(r)) {
            FinanceClass.INVESTMENT -> invest += r.amount
            FinanceClass.EXPENSE -> spend += r.amount
            FinanceClass.INCOME -> income += r.amount
        }
        // Сальдо = дохід − витрати; інвестиції — окрема сума,
        // не входять ні в сальдо, ні у витрати.
        return FinTotals(income, spend, invest, income - spend)
    }

    /** Додавання запису: save → при успіху перевантажити; true, якщо збережено. */
    fun add(req: FinanceSaveRequest, onResult: (Boolean) -> Unit) {
        // Repeated taps while a save is running are dropped without calling onResult.
        if (saving) return
        viewModelScope.launch {
            saving = true
            val ok = ServiceLocator.financeRepository.add(req)
            // Saving is cleared before the reload, so a new add may start while the list is still
            // refreshing. If repository add throws, saving stays true and later adds are ignored.
            saving = false
            // A failed save leaves the current list as it is.
            if (ok) reload()
            onResult(ok)
        }
    }

    fun delete(id: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(block = FinanceDeleteOp(id, this, onResult))
    }
}
