package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

/** A card's priority arrows: the step, +1 or -1. */
internal class TasksScreenTasksScreenClosure2x1x5x1x2x2x1(
    private val vm: TasksViewModel,
    private val task: TaskItem,
) : (Int) -> Unit {
    override fun invoke(delta: Int) = vm.changePrio(task, delta)
}
