package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.data.TaskSaveRequest
import systems.ellavel.app.ui.screens.prioBandStr

/** The task list: all tasks for the KPIs, the shown ones filtered by done-ness and priority band. */
class TasksViewModel : ViewModel() {
    private var all by mutableStateOf<List<TaskItem>>(emptyList())
    private var failed by mutableStateOf<String?>(null)
    private var loaded by mutableStateOf(false)

    var refreshing by mutableStateOf(false)
        private set
    var saving by mutableStateOf(false)
        private set
    var showDone by mutableStateOf(false)
        private set
    /** "high", "medium", "low" or null for every band. */
    var prioFilter by mutableStateOf<String?>(null)
        private set

    val state: ListUi<TaskItem>
        get() = failed?.let { ListUi.Failed(it) } ?: if (!loaded) ListUi.Loading else ListUi.Ready(
            all.filter { (showDone || it.status !in CLOSED) && (prioFilter == null || prioBandStr(it.effectivePrio()) == prioFilter) }
        )

    val totalCount get() = all.size
    val inWorkCount get() = all.count { it.status == "in_work" }
    val doneCount get() = all.count { it.status == "done" }
    val overdueCount get() = all.count { t -> t.status !in CLOSED && dueDate(t.due_date)?.isBefore(LocalDate.now()) == true }

    init { refresh() }

    fun refresh() {
        viewModelScope.launch { loaded = false; failed = null; reload() }
    }

    fun pullRefresh() {
        viewModelScope.launch { refreshing = true; reload(); refreshing = false }
    }

    private suspend fun reload() {
        try {
            all = ServiceLocator.tasksRepository.load()
            failed = null
        } catch (e: Exception) {
            failed = e.message ?: "Помилка завантаження"
        }
        loaded = true
    }

    fun toggleShowDone() { showDone = !showDone }

    fun selectPrioFilter(band: String?) { prioFilter = band }

    /** A done task goes back to to-do; any other is marked done. */
    fun toggleStatus(item: TaskItem) {
        viewModelScope.launch {
            ServiceLocator.tasksRepository.setStatus(item.id, if (item.status == "done") "todo" else "done")
            reload()
        }
    }

    fun changePrio(item: TaskItem, delta: Int) {
        viewModelScope.launch {
            ServiceLocator.tasksRepository.setPrio(item.id, (item.effectivePrio() + delta).coerceIn(0, 10))
            reload()
        }
    }

    fun save(body: TaskSaveRequest, onResult: (ok: Boolean) -> Unit) {
        if (saving) return
        viewModelScope.launch {
            saving = true
            val ok = ServiceLocator.tasksRepository.save(body)
            saving = false
            if (ok) reload()
            onResult(ok)
        }
    }

    fun delete(id: String, onResult: (ok: Boolean) -> Unit) {
        viewModelScope.launch {
            val ok = ServiceLocator.tasksRepository.delete(id)
            if (ok) reload()
            onResult(ok)
        }
    }

    internal companion object {
        val CLOSED = setOf("done", "cancel")

        /** The deadline as typed: yyyy-mm-dd, dd.mm.yyyy, dd.mm.yy or dd.mm (this year). */
        fun dueDate(s: String): LocalDate? = runCatching {
            if ('-' in s) return LocalDate.parse(s.trim())
            val p = s.trim().split('.').map { it.toInt() }
            val year = p.getOrNull(2)?.let { if (it < 100) 2000 + it else it } ?: LocalDate.now().year
            LocalDate.of(year, p[1], p[0])
        }.getOrNull()
    }
}
