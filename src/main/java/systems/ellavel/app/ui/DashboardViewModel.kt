package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.data.ViberThread

/** The start tab: the period's figures, who is online, and what waits in Viber, tasks, calls and reminders. */
class DashboardViewModel : ViewModel() {
    var state: DashboardUi by mutableStateOf(DashboardUi.Loading); private set
    var refreshing by mutableStateOf(false); private set
    var online by mutableStateOf(0); private set
    var viberThreads by mutableStateOf<List<ViberThread>>(emptyList()); private set
    var recentCalls by mutableStateOf<List<CallRecord>>(emptyList()); private set
    /** Open tasks, highest priority first. */
    var tasks by mutableStateOf<List<TaskItem>>(emptyList()); private set
    var overdueCount by mutableStateOf(0); private set
    /** Scheduled reminders, earliest first. */
    var reminders by mutableStateOf<List<Reminder>>(emptyList()); private set

    val viberUnread get() = viberThreads.sumOf { it.unread }

    init { load(PeriodController.serverPeriod) }

    fun load(period: String) {
        PeriodController.setPreset(period)
        viewModelScope.launch { state = DashboardUi.Loading; fetch() }
    }

    fun refresh() {
        viewModelScope.launch { refreshing = true; fetch(); refreshing = false }
    }

    /** Each list loads on its own: a section the user may not open leaves its card empty. */
    private suspend fun fetch() {
        val period = PeriodController.serverPeriod
        val stats = viewModelScope.async {
            try { DashboardUi.Ready(ServiceLocator.dashboardRepository.stats(period)) }
            catch (e: Exception) { DashboardUi.Failed(e.message ?: "Помилка") }
        }
        runCatching { online = ServiceLocator.dashboardRepository.load().online.total }
        runCatching { viberThreads = ServiceLocator.viberRepository.list().filter { !it.archived } }
        runCatching { recentCalls = ServiceLocator.sectionRepository.calls().records.sortedByDescending { it.ts }.take(5) }
        runCatching {
            val today = LocalDate.now()
            val open = ServiceLocator.tasksRepository.load().filter { it.status !in TasksViewModel.CLOSED }
            overdueCount = open.count { t -> TasksViewModel.dueDate(t.due_date)?.isBefore(today) == true }
            tasks = open.sortedWith(DashboardTasksByPriorityComparator())
        }
        reminders = ServiceLocator.remindersRepository.list().filter { it.status == "scheduled" }
            .sortedWith(DashboardRemindersByTimeComparator())
        state = stats.await()
    }
}
