package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmPhoneOpResponse
import systems.ellavel.app.data.ServiceLocator

/** Add phone number to a person; reloads on success. */
internal class CrmAddPhoneOp(
    private val id: String,
    private val phone: String,
    private val viewModel: CrmViewModel,
    private val onResult: (CrmPhoneOpResponse) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs the add, then a reload only when the response reports ok, then hands the full response
     * to onResult.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.phoneAdd(id, phone)
        if (r.ok) viewModel.reload()
        onResult(r)
    }
}
