/*
 * Keeps the ideas list screen's state in Compose-observable fields and runs repository calls in
 * viewModelScope. Every successful write leads to reload, which replaces state with Ready holding
 * the sorted list, or with Failed holding an error message. The busy flags (saving, refreshing,
 * movingToTask) stay raised while a call runs; saving and movingToTask also make repeat calls
 * return early. Loading starts in init, so the first fetch is already running when the screen
 * attaches.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.Idea
import systems.ellavel.app.data.IdeaSaveRequest
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TaskSaveRequest

class IdeasViewModel : ViewModel() {
    var state by mutableStateOf<ListUi<Idea>>(ListUi.Loading)
        private set

    var saving by mutableStateOf(false)
        private set

    var refreshing by mutableStateOf(false)
        private set

    var movingToTask by mutableStateOf(false)
        private set

    /** Локальные фильтры списка */
    var query by mutableStateOf("")
    var viewFilter by mutableStateOf("all")
    var categoryFilter by mutableStateOf<String?>(null)
    var sort by mutableStateOf("active")

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            state = ListUi.Loading
            reload()
        }
    }

    /**
     * Keeps the current list on screen while fetching. Only the refreshing flag shows progress,
     * unlike refresh, which swaps in Loading.
     */
    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            refreshing = false
        }
    }

    /**
     * Runs in the caller's coroutine. Any Exception from list becomes Failed, with the fallback
     * text used when the message is null.
     */
    internal suspend fun reload() {
        state = try {
            val all = ServiceLocator.ideasRepository.list()
            // Сортировка по убыванию
            val sorted = all.sortedWith(IdeasByVotesComparator())
            ListUi.Ready(sorted)
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    /** Сохраняет идею. onResult(успех). */
    fun save(req: IdeaSaveRequest, onResult: (ok: Boolean) -> Unit) {
        if (saving) return
        viewModelScope.launch {
            saving = true
            val ok = ServiceLocator.ideasRepository.save(req)
            // Cleared before reload, so the flag drops as soon as the save returns rather than
            // after the list fetch.
            saving = false
            if (ok) reload()
            onResult(ok)
        }
    }

    /** Меняет статус идеи без обратной связи. */
    fun setStatus(id: String, status: String) {
        viewModelScope.launch(block = IdeasSetStatusOp(id, status, this))
    }

    /** Перевод идеи в следующий статус — с обратной связью */
    fun changeStatus(id: String, status: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val ok = ServiceLocator.ideasRepository.action("status", id, status)
            if (ok) reload()
            onResult(ok)
        }
    }

    fun vote(id: String) {
        viewModelScope.launch(block = IdeasVoteOp(id, this))
    }

    /** Удаляет идею. */
    fun delete(id: String, onResult: (ok: Boolean) -> Unit) {
        viewModelScope.launch(block = IdeasDeleteOp(id, this, onResult))
    }

    /**
     * Идея → задача: создаёт task со статусом todo, ссылкой idea_id=id
     * и переводит идею в статус moved — только ПОСЛЕ создания задачи.
     * onResult(ok).
     */
    fun moveToTask(idea: Idea, onResult: (Boolean) -> Unit) {
        // A blank id would produce a task linked to nothing, so the call is dropped without
        // invoking onResult.
        if (movingToTask || idea.id.isBlank()) return
        viewModelScope.launch {
            movingToTask = true
            val taskSaved = ServiceLocator.tasksRepository.save(
                TaskSaveRequest(
                    title = idea.title.ifBlank { "Ідея" },
                    description = idea.description,
                    priority = "medium",
                    status = "todo",
                    // Ссылка на исходную идею
                    idea_id = idea.id,
                ),
            )
            // The && short-circuits. If the task save fails, the idea keeps its status and ok is
            // false. If the task saves but the status change fails, the task remains and ok is
            // still false.
            val ok = taskSaved && ServiceLocator.ideasRepository.action("status", idea.id, "moved")
            movingToTask = false
            if (ok) reload()
            onResult(ok)
        }
    }
}
