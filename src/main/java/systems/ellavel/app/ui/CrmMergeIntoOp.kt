package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Merges every client in fromIds into `into`, stopping at the first failure,
// then reloads. An empty error string means success.
internal class CrmMergeIntoOp(
    private val fromIds: List<String>,
    private val into: String,
    private val model: CrmViewModel,
    private val onResult: (Boolean, String) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var err = ""
        // Skipping the target keeps a client from being merged into itself when `into` also
        // appears in fromIds.
        for (id in fromIds) {
            if (id == into) continue
            val r = ServiceLocator.crmRepository.merge(id, into)
            if (!r.ok) {
                // A blank server error is replaced with a fixed message, so a failure never
                // reaches onResult as an empty string, which would read as success.
                err = r.error.ifBlank { "не вдалося обʼєднати" }
                break
            }
        }
        // Reload runs even after a failure, since merges completed before the break have already
        // changed the data.
        model.reload()
        onResult(err.isEmpty(), err)
    }
}
