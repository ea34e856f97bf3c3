package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/** Quick status change; reloads on success. */
internal class CrmAiAcceptStatusOp(
    private val id: String,
    private val status: String,
    private val viewModel: CrmViewModel,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the ok flag of the status response reaches onResult; the rest is dropped.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.setStatus(id, status)
        if (r.ok) viewModel.reload()
        onResult(r.ok)
    }
}
