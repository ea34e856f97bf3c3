package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.TaskItem

/** A tap on a card opens it in the form. */
internal class TasksScreenOpenTaskAction(
    private val task: TaskItem,
    private val form: MutableState<TaskInput?>,
) : () -> Unit {
    /**
     * TaskInput is TaskItem, so the task goes into the form without conversion.
     */
    override fun invoke() { form.value = task }
}
