package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Archives or restores a client; reloads on success.
internal class CrmSetArchivedOp(
    private val archived: Boolean,
    private val id: String,
    private val model: CrmViewModel,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Restore (archived false) goes through unarchive; both calls yield a plain Boolean with
        // no error text.
        val ok = if (archived) {
            ServiceLocator.crmRepository.archive(id)
        } else {
            ServiceLocator.crmRepository.unarchive(id)
        }
        // On failure there is no reload, so the shown list keeps its previous state.
        if (ok) model.reload()
        onResult(ok)
    }
}
