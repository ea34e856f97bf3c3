package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

/** Mark the given ids as not duplicates. */
internal class CrmIgnoreDupsOp(
    private val onResult: (Boolean) -> Unit,
    private val ids: List<String>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * No reload follows; the caller decides whether to refresh after onResult gets the flag.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = ServiceLocator.crmRepository.dupsIgnore(ids)
        onResult(ok)
    }
}
