/*
 * Holds the calls screen state as Compose-observable properties and loads call records through
 * ServiceLocator.sectionRepository. refresh, pullRefresh and every successful sync go through
 * reload, which replaces the list with Ready or Failed, while pollList changes it only on success.
 * The three Binotel sync entry points share the syncing flag, so only one sync runs at a time.
 * They differ only in how they report the outcome: a callback, the autoError flag, or periodStatus
 * text. query, filter and period are stored here but not read by this class.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import systems.ellavel.app.data.BinotelSyncResponse
import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.ServiceLocator

/** Список дзвінків + пошук/фільтр + період + синк з Binotel. */
class CallsViewModel : ViewModel() {
    /**
     * Starts as Loading, so the UI shows a loader until the first reload finishes.
     */
    private val _state = mutableStateOf<ListUi<CallRecord>>(ListUi.Loading)
    val state: ListUi<CallRecord> get() = _state.value
    var refreshing by mutableStateOf(false); private set
    var syncing by mutableStateOf(false); private set
    var lastUpdate by mutableStateOf(""); private set
    var autoError by mutableStateOf(false); private set
    /** Статус синку Binotel для вибраного періоду. */
    var periodStatus by mutableStateOf(""); private set
    var periodStatusErr by mutableStateOf(false); private set

    var query by mutableStateOf("")
    var filter by mutableStateOf("all")
    var period by mutableStateOf("all")

    init { refresh() }

    fun refresh() { viewModelScope.launch {
        _state.value = ListUi.Loading
        reload()
    } }

    fun pullRefresh() { viewModelScope.launch {
        refreshing = true; reload(); refreshing = false
    } }

    /**
     * On failure the previous list is replaced by Failed, falling back to a fixed message when the
     * exception has no message.
     */
    private suspend fun reload() {
        _state.value = try {
            ListUi.Ready(ServiceLocator.sectionRepository.calls().records)
        } catch (e: Exception) { ListUi.Failed(e.message ?: "Помилка завантаження") }
    }

    /** Тихий поллінг: підтягуємо оновлений список без лоадера і без зміни синк-статусу. */
    fun pollList() { viewModelScope.launch {
        // Failures are dropped silently: the list stays as it was and autoError is left untouched.
        runCatching { ServiceLocator.sectionRepository.calls().records }
            .onSuccess { _state.value = ListUi.Ready(it); lastUpdate = nowHm(); autoError = false }
    } }

    /** Ручний синк з Binotel: по успішному завершенні оновлює список. */
    fun sync(binotelPeriod: String, onResult: (BinotelSyncResponse?) -> Unit) {
        // The guard is checked before launching, so a second tap during any kind of sync is
        // ignored rather than queued.
        if (syncing) return
        viewModelScope.launch {
            syncing = true
            // Any thrown exception becomes null, so onResult receives null both for network errors
            // and for a missing response.
            val r = runCatching { ServiceLocator.sectionRepository.syncBinotel(binotelPeriod) }.getOrNull()
            if (r != null && r.ok) { reload(); lastUpdate = nowHm(); autoError = false }
            syncing = false
            onResult(r)
        }
    }

    /** Авто-синк у фоні. */
    fun autoSync(binotelPeriod: String) {
        if (syncing) return
        viewModelScope.launch {
            syncing = true
            val r = runCatching { ServiceLocator.sectionRepository.syncBinotel(binotelPeriod) }.getOrNull()
            if (r == null || !r.ok) { autoError = true }
            else { reload(); lastUpdate = nowHm(); autoError = false }
            syncing = false
        }
    }

    /**
     * Синк з Binotel за вибраний період із подальшим оновленням списку. Статус:
     * «Оновлюємо…» → «Оновлено: N дзвінків · Контакти оновлено» або «Помилка оновлення: …».
     */
    fun syncForPeriod(binotelPeriod: String) {
        if (syncing) return
        viewModelScope.launch {
            syncing = true
            periodStatus = "Оновлюємо дзвінки…"; periodStatusErr = false
            val r = runCatching { ServiceLocator.sectionRepository.syncBinotel(binotelPeriod) }.getOrNull()
            if (r == null || !r.ok) {
                periodStatus = "Помилка оновлення: " + (r?.error?.takeIf { it.isNotBlank() }
                    ?: "немає зв'язку з Binotel")
                periodStatusErr = true
                // syncing must be cleared before the early return, or the guards would block every
                // later sync.
                syncing = false
                return@launch
            }
            reload(); lastUpdate = nowHm(); autoError = false
            // Після reload рахуємо записи з непорожнім client_name.
            val withContact = (_state.value as? ListUi.Ready)?.items
                ?.count { !it.client_name.isNullOrBlank() } ?: 0
            periodStatus = buildString {
                // The total comes from the sync response, not from the reloaded list size.
                append("Оновлено: ").append(r.total).append(" дзвінків")
                // «Контакти оновлено», якщо є записи з контактом.
                if (withContact > 0) append(" · Контакти оновлено")
            }
            periodStatusErr = false
            syncing = false
        }
    }

    fun clearPeriodStatus() { periodStatus = ""; periodStatusErr = false }

    /**
     * Formats the current time as 24-hour HH:mm, for example 14:05.
     */
    private fun nowHm(): String =
        SimpleDateFormat("HH:mm", Locale.US).format(Date())
}
