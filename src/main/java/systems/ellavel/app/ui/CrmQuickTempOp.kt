package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

// Sets a client's temperature, then reloads.
internal class CrmQuickTempOp(
    private val id: String,
    private val temp: String,
    private val model: CrmViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The result of setTemp is not checked, so the reload always runs and no outcome is passed
        // back to the caller.
        ServiceLocator.crmRepository.setTemp(id, temp)
        model.reload()
    }
}
