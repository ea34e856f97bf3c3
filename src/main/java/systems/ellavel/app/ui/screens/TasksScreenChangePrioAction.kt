package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

/** A card's priority arrows: the step, +1 or -1. */
internal class TasksScreenChangePrioAction(
    private val vm: TasksViewModel,
    private val task: TaskItem,
) : (Int) -> Unit {
    /**
     * No clamping happens here; the delta reaches changePrio as given.
     */
    override fun invoke(delta: Int) = vm.changePrio(task, delta)
}
