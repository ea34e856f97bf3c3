package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

internal class CrmSetWorkTagOp(
    private val id: String,
    private val tag: String,
    private val model: CrmViewModel,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = ServiceLocator.crmRepository.quickWorkTag(id, tag)
        // Reload runs before the callback, so the caller sees refreshed data when told the tag
        // succeeded; on failure nothing reloads.
        if (ok) model.reload()
        onResult(ok)
    }
}
