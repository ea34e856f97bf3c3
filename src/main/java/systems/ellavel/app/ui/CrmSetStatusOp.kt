package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Sets a client's status with a cancel reason. Reloads on success.
internal class CrmSetStatusOp(
    private val id: String,
    private val status: String,
    private val cancelReason: String,
    private val model: CrmViewModel,
    private val onResult: (Boolean, String) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.setStatus(id, status, cancelReason)
        // The list is reloaded only when the repository reports ok; the error is passed back
        // either way.
        if (r.ok) model.reload()
        onResult(r.ok, r.error)
    }
}
