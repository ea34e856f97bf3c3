package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/**
 * Deletes via the generic action call and reloads the list only when it reports success.
 */
internal class CrmDeleteOp(
    private val id: String,
    private val viewModel: CrmViewModel,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = ServiceLocator.crmRepository.action("delete", id)
        if (ok) viewModel.reload()
        onResult(ok)
    }
}
