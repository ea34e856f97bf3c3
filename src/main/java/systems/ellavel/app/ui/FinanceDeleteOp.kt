package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/** Deletes the entry [id] and, on success, reloads from the server before reporting the result. */
internal class FinanceDeleteOp(
    private val id: String,
    private val model: FinanceViewModel,
    private val onResult: (ok: Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * onResult runs after reload completes, so a caller sees refreshed entries when it is told the
     * delete succeeded.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // delete returns only a flag, so entries are not trimmed locally; a confirmed delete is
        // followed by a full reload instead.
        val ok = ServiceLocator.financeRepository.delete(id)
        if (ok) model.reload()
        // A failed delete skips the reload, so the shown entries stay as they were.
        onResult(ok)
    }
}
