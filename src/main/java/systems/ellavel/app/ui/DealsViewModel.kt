package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.launch
import systems.ellavel.app.data.Deal
import systems.ellavel.app.data.DealOpResponse
import systems.ellavel.app.data.DealPaymentSaveRequest
import systems.ellavel.app.data.DealSaveRequest
import systems.ellavel.app.data.DealsRepository
import systems.ellavel.app.data.FinanceSummaryResponse
import systems.ellavel.app.data.ServiceLocator

/** Екран угод: угоди обраного місяця, його зведення, збереження угод і оплат. */
class DealsViewModel : ViewModel() {
    /** Місяць "YYYY-MM"; порожній — усі місяці. */
    var month by mutableStateOf(currentMonth())
        private set
    var state by mutableStateOf<ListUi<Deal>>(ListUi.Loading)
        private set
    var summary by mutableStateOf<FinanceSummaryResponse?>(null)
        private set
    /** One change at a time; a call made while busy is dropped. */
    var busy by mutableStateOf(false)
        private set

    init { refresh() }

    fun selectMonth(m: String) { if (m != month) { month = m; refresh() } }

    fun refresh() { viewModelScope.launch { state = ListUi.Loading; reload() } }

    private suspend fun reload() {
        val repo = ServiceLocator.dealsRepository
        // A reply for a month that is no longer selected is dropped: the newer load sets the screen.
        val m = month
        val list = try { ListUi.Ready(repo.deals(m).deals) } catch (e: Exception) { ListUi.Failed(e.message ?: "Помилка завантаження") }
        if (m != month) return
        state = list
        runCatching { repo.summary(m) }.getOrNull()?.takeIf { it.ok }.let { if (m == month) summary = it }
    }

    fun save(req: DealSaveRequest, onResult: (DealOpResponse) -> Unit) = change(onResult) { save(req) }
    fun delete(id: String, onResult: (DealOpResponse) -> Unit) = change(onResult) { delete(id) }
    fun addPayment(req: DealPaymentSaveRequest, onResult: (DealOpResponse) -> Unit) = change(onResult) { addPayment(req) }
    fun deletePayment(id: String, paymentId: String, onResult: (DealOpResponse) -> Unit) = change(onResult) { deletePayment(id, paymentId) }

    /** Runs one change; a successful one reloads the month before [onResult] hears of it. */
    private fun change(onResult: (DealOpResponse) -> Unit, call: suspend DealsRepository.() -> DealOpResponse) {
        if (busy) return
        viewModelScope.launch {
            busy = true
            val r = ServiceLocator.dealsRepository.call()
            if (r.ok) reload()
            busy = false
            onResult(r)
        }
    }

    companion object {
        private val kyiv = ZoneId.of("Europe/Kiev")

        fun currentMonth(): String = YearMonth.now(kyiv).toString()

        /** "Усі місяці" first, then this month and the eleven before it, as (key, label). */
        fun monthOptions(): List<Pair<String, String>> {
            val now = YearMonth.now(kyiv)
            return listOf("" to "Усі місяці") + (0L until 12L).map { now.minusMonths(it) }.map { m ->
                m.toString() to m.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale("uk")).replaceFirstChar { it.uppercase() } + " ${m.year}"
            }
        }
    }
}
