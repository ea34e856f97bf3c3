package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

/** A card's status tick: done and back. */
internal class TasksScreenTasksScreenClosure2x1x5x1x2x1x1(
    private val vm: TasksViewModel,
    private val task: TaskItem,
) : () -> Unit {
    override fun invoke() = vm.toggleStatus(task)
}
