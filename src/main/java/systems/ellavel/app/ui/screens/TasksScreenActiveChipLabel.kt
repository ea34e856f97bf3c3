package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.TasksViewModel

/** Label of the open-tasks chip, with how many are open. */
internal class TasksScreenActiveChipLabel(private val model: TasksViewModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The open count is total minus done, so 12 total and 5 done shows 7.
        Text("Активні (${model.totalCount - model.doneCount})")
    }
}
