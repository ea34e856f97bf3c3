package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

/** One task card of the grid; its callbacks are remembered per task. */
class TasksScreenTasksScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x26x25x24x5(
    private val items: List<TaskItem>,
    private val vm: TasksViewModel,
    private val form: MutableState<TaskInput?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws if index is outside items; the grid supplies indices below the item count it
        // was given.
        val task: TaskItem = items[index]
        TaskCard(
            item = task,
            onToggleStatus = remember(vm, task) { TasksScreenTasksScreenClosure2x1x5x1x2x1x1(vm, task) },
            onPrio = remember(vm, task) { TasksScreenTasksScreenClosure2x1x5x1x2x2x1(vm, task) },
            onClick = remember(task, form) { TasksScreenTasksScreenClosure2x1x5x1x2x3x1(task, form) },
        )
    }
}
