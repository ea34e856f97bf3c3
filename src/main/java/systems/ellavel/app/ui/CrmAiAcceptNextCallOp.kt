package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/** Quick next_call; reloads on success. */
internal class CrmAiAcceptNextCallOp(
    private val id: String,
    private val date: String,
    private val viewModel: CrmViewModel,
    private val onResult: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * onResult fires after any reload finishes; on failure no reload runs and onResult gets false.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = ServiceLocator.crmRepository.quickNextCall(id, date)
        if (ok) viewModel.reload()
        onResult(ok)
    }
}
