package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Marks a client paid / unpaid; on success we reload.
internal class CrmSetPayOp(
    private val id: String,
    private val pay: String,
    private val model: CrmViewModel,
    private val onResult: (Boolean, String) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.setPay(id, pay)
        // Error text from the server is passed on whether or not the call succeeded.
        if (r.ok) model.reload()
        onResult(r.ok, r.error)
    }
}
