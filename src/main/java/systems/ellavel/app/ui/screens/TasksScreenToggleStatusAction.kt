package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

/** A card's status tick: done and back. */
internal class TasksScreenToggleStatusAction(
    private val vm: TasksViewModel,
    private val task: TaskItem,
) : () -> Unit {
    /**
     * Acts on the task as captured when the action was built; the grid rebuilds it when the task
     * changes.
     */
    override fun invoke() = vm.toggleStatus(task)
}
