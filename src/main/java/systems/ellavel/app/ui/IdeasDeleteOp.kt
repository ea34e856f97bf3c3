package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Deletes the idea, reloads the list on success and reports the outcome.
internal class IdeasDeleteOp(
    private val id: String,
    private val model: IdeasViewModel,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is never used; the work runs entirely in the caller's coroutine, so
     * cancellation follows that caller.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = ServiceLocator.ideasRepository
        // The "delete" verb selects the operation on the shared action call, which the status and
        // vote ops also use.
        val ok = repo.action("delete", id)
        // Reload only after a confirmed delete, so a failed delete leaves the list untouched while
        // onResult still receives false.
        if (ok) model.reload()
        // Runs on both paths.
        onResult(ok)
    }
}
