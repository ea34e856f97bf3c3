package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmPhoneOpResponse
import systems.ellavel.app.data.ServiceLocator

/** Remove phone number from a person. */
internal class CrmDelPhoneOp(
    private val id: String,
    private val phone: String,
    private val viewModel: CrmViewModel,
    private val onResult: (CrmPhoneOpResponse) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reload happens only on ok; the full response, success or not, goes to onResult.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.phoneDel(id, phone)
        if (r.ok) viewModel.reload()
        onResult(r)
    }
}
