/*
 * Draws one cell of the task grid: it picks the task at the index and gives TaskCard three
 * callbacks bound to that task.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

/** One task card of the grid; its callbacks are remembered per task. */
class TasksScreenTaskGridItem(
    private val items: List<TaskItem>,
    private val vm: TasksViewModel,
    private val form: MutableState<TaskInput?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val task: TaskItem = items[index]
        // Each callback object is remembered with its task as a key, so it is rebuilt only when
        // the task value, the view model or the form state changes, not on every recomposition.
        TaskCard(
            item = task,
            onToggleStatus = remember(vm, task) { TasksScreenToggleStatusAction(vm, task) },
            onPrio = remember(vm, task) { TasksScreenChangePrioAction(vm, task) },
            onClick = remember(task, form) { TasksScreenOpenTaskAction(task, form) },
        )
    }
}
