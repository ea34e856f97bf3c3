/*
 * Builds the grid card for one index by reading the idea from items. It wires IdeaCard's callbacks
 * to IdeasViewModel and to two caller-owned states: form opens the idea in the editor, and
 * deleteTarget marks it for deletion.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Idea
import systems.ellavel.app.ui.IdeasViewModel

/** One idea card: vote, open in the form, done and back, into a task, delete (after a confirmation). */
internal class IdeasScreenIdeaItem(
    private val items: List<Idea>,
    private val vm: IdeasViewModel,
    private val context: Context,
    private val form: MutableState<Idea?>,
    private val deleteTarget: MutableState<Idea?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val idea = items[index]
        // Shows done on success and "Помилка" on failure.
        fun toast(ok: Boolean, done: String) =
            Toast.makeText(context, if (ok) done else "Помилка", Toast.LENGTH_SHORT).show()
        // Done toggles back to "in_work" only from "done"; any other status becomes "done", and
        // only a failure shows a toast. An idea whose status is already "moved" gets a null
        // onMove.
        IdeaCard(
            idea = idea,
            onVote = { vm.vote(idea.id) },
            onClick = { form.value = idea },
            onToggleDone = { vm.changeStatus(idea.id, if (idea.status == "done") "in_work" else "done") { if (!it) toast(false, "") } },
            onMove = if (idea.status != "moved") ({ vm.moveToTask(idea) { toast(it, "Задачу створено") } }) else null,
            onDelete = { deleteTarget.value = idea },
        )
    }
}
