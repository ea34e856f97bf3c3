/*
 * Wraps ApiService task calls, running each on the IO dispatcher. Write calls return the server's
 * ok flag and turn any thrown exception into false, while loading lets exceptions reach the
 * caller.
 */
package systems.ellavel.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TasksRepository(private val api: ApiService) {

    suspend fun load(): List<TaskItem> = withContext(Dispatchers.IO) {
        // Returns the server's list unchanged; no sorting or filtering happens here.
        api.tasks().tasks
    }

    /** Changes a task's status; the done date is written only when status = "done". */
    suspend fun setStatus(id: String, status: String): Boolean = withContext(Dispatchers.IO) {
        val doneDate = if (status == "done")
            // The device's default time zone applies; Locale.US keeps the yyyy-MM-dd digits ASCII
            // under any user locale.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        else ""
        // A thrown error and a refusal from the server both yield false, so callers cannot tell
        // them apart.
        runCatching {
            api.saveTask(TaskStatusRequest(id = id, status = status, done_date = doneDate)).ok
        }.getOrDefault(false)
    }

    /** Saves the task's full contents. */
    suspend fun save(req: TaskSaveRequest): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            api.saveTaskFull(req).ok
        }.getOrDefault(false)
    }

    /** Changes the priority. */
    suspend fun setPrio(id: String, prio: Int): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            api.setTaskPrio(TaskPrioRequest(id, prio)).ok
        }.getOrDefault(false)
    }

    /** Deletes a task. */
    suspend fun delete(id: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            api.deleteTask(TaskDeleteRequest(id)).ok
        }.getOrDefault(false)
    }
}
