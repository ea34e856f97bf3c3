package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TgCounts
import systems.ellavel.app.data.TgDialog
import systems.ellavel.app.data.TgFail
import systems.ellavel.app.data.isForbiddenMessage

/** Вкладка «Telegram»: список діалогів з фільтрами й пошуком.
 *
 *  Поллінг: дешевий запит `ts` і лише коли є зміни — повний список. */
class TelegramListViewModel : ViewModel() {

    var dialogs by mutableStateOf<List<TgDialog>>(emptyList()); private set
    var counts by mutableStateOf(TgCounts()); private set
    var workerAlive by mutableStateOf(true); private set
    var loading by mutableStateOf(true); private set
    var refreshing by mutableStateOf(false); private set
    var error by mutableStateOf(""); private set

    /** Помилка означає відмову в доступі. */
    val forbidden: Boolean get() = error.isForbiddenMessage()

    var query by mutableStateOf("")
    var filter by mutableStateOf(TgFilter.ALL)

    // Лічильник відкритих збоїв, їх список і стан завантаження списку.
    var failsOpen by mutableStateOf(0); private set
    var fails by mutableStateOf<List<TgFail>>(emptyList()); private set
    var failsLoading by mutableStateOf(false); private set

    private var lastSeenTs = 0L
    /**
     * Starts at -1 so the first ts poll always differs and forces a reload if none has succeeded
     * yet.
     */
    private var lastSeenUnread = -1 // будь-яка зміна unread (прочитано чи нове) → перезавантаження

    init { refresh() }

    /** Завантажує список збоїв; при помилці лишає попередній. */
    fun loadFails() {
        viewModelScope.launch {
            failsLoading = true
            val r = ServiceLocator.telegramRepository.fails()
            failsLoading = false
            if (r.ok) fails = r.fails
        }
    }

    /** «Відмітити прочитаним» рядок черги збоїв. */
    fun failDone(f: TgFail, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val ok = ServiceLocator.telegramRepository.failDone(f.gKey)
            // Sets the shared flag so the next poll reloads the list and the open fail count; the
            // failures list is read again at once, so the removed one leaves it.
            if (ok) { dirty = true; loadFails() }
            onDone(ok)
        }
    }

    /** «Прочитати у TG»: після успіху одразу знімаємо лічильник непрочитаних у списку. */
    fun markRead(d: TgDialog, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val ok = ServiceLocator.telegramRepository.markRead(d.key).ok
            if (ok) {
                dialogs = dialogs.map { if (it.key == d.key) it.copy(unread = 0) else it }
                // Subtracts the dialog's unread count as held before the call; with d.unread 3 and
                // counts.unread 10 the badge shows 7 until the next reload.
                counts = counts.copy(unread = counts.unread - d.unread)
            }
            onDone(ok)
        }
    }

    fun count(f: TgFilter): Int = when (f) {
        TgFilter.ALL -> counts.all
        TgFilter.UNREAD -> counts.unread
        TgFilter.LINKED -> counts.linked
        TgFilter.FREE -> counts.free
        TgFilter.IGNORED -> counts.ignored
    }

    fun visible(): List<TgDialog> {
        val f = when (filter) {
            TgFilter.ALL -> dialogs
            // Every filter except ALL and IGNORED excludes ignored chats.
            TgFilter.UNREAD -> dialogs.filter { !it.isIgnored && it.unread > 0 }
            TgFilter.LINKED -> dialogs.filter { !it.isIgnored && it.hasCard }
            TgFilter.FREE -> dialogs.filter { !it.isIgnored && !it.hasCard }
            TgFilter.IGNORED -> dialogs.filter { it.isIgnored }
        }
        val q = query.trim()
        if (q.isEmpty()) return f
        // Phone matching compares digits only, so "+38 050" matches a stored "380501234567"; a
        // query with no digits skips phone matching.
        val qd = q.filter { it.isDigit() }
        return f.filter {
            it.title.contains(q, ignoreCase = true) || it.name.contains(q, ignoreCase = true) ||
                it.username.contains(q, ignoreCase = true) || it.crm_name.contains(q, ignoreCase = true) ||
                (qd.isNotEmpty() && it.phone.filter { c -> c.isDigit() }.contains(qd))
        }
    }

    fun refresh() {
        viewModelScope.launch { loading = true; reload() }
    }

    fun pullRefresh() {
        viewModelScope.launch { refreshing = true; reload(); refreshing = false }
    }

    /** Поллінг: якщо запитано повний reload — робимо його одразу, інакше перевіряємо `ts`
     *  і перезавантажуємо лише при змінах. */
    fun poll() {
        viewModelScope.launch {
            // A request made via dirty skips the ts check, so a change the ts query would not
            // reveal still reaches the list; the flag is cleared before reload so a new request
            // during it survives.
            if (dirty) { dirty = false; reload(); return@launch }
            val r = ServiceLocator.telegramRepository.ts()
            if (!r.ok) return@launch
            workerAlive = r.alive == 1
            // Reloads on any unread change, not only growth: reading a chat elsewhere lowers
            // unread without advancing last_ts.
            if (r.last_ts > lastSeenTs || r.unread != lastSeenUnread) reload()
        }
    }

    /** Повний reload вкладки: чати, лічильники та кількість відкритих збоїв. */
    private suspend fun reload() {
        val r = ServiceLocator.telegramRepository.list()
        if (r.ok) {
            dialogs = r.dialogs
            counts = r.counts
            workerAlive = r.worker.isAlive
            // An empty list keeps the previous lastSeenTs, so a later poll still compares against
            // the last known timestamp.
            lastSeenTs = r.dialogs.maxOfOrNull { it.last_ts } ?: lastSeenTs
            lastSeenUnread = r.counts.unread
            failsOpen = r.failsOpenCount
            error = ""
        } else {
            // A failed reload keeps the previous dialogs and counts; only the error text changes.
            error = r.error.ifBlank { "Не вдалося завантажити діалоги" }
        }
        // Cleared on both branches, so a failed reload never leaves the spinner running.
        loading = false
    }

    /** Ігнорувати/повернути чат: оптимістично змінюємо `ignored` у списку → POST → повний reload,
     *  щоб список і лічильники збіглися з сервером. `ignored` ∈{0,1}. */
    fun setIgnored(key: String, on: Boolean, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val v = if (on) 1 else 0
            // The ignored value changes before the request so the dialog moves between filters at
            // once.
            dialogs = dialogs.map { if (it.key == key) it.copy(ignored = v) else it }
            val ok = ServiceLocator.telegramRepository.setIgnored(key, on)
            // Reloads even when the POST fails, which also reverts the optimistic ignored value if
            // the server did not accept it.
            reload()
            onResult(ok)
        }
    }

    companion object {
        /** Прапорець: наступний [poll] робить повний reload без перевірки `ts`. */
        @Volatile var dirty = false
    }
}

/** The list's filters, each with its count in [TgCounts]. */
enum class TgFilter(val label: String) { ALL("Усі"), UNREAD("Непрочитані"), LINKED("З карткою"), FREE("Без картки"), IGNORED("Ігноровані") }
