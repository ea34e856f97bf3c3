package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.LeadFull
import systems.ellavel.app.data.ServiceLocator

/** Позначити/зняти контакт на ліді; при успіху список перезавантажується. onDone отримує true, якщо зміни записано. */
internal class LeadsSetContactOp(
    private val lead: LeadFull,
    private val on: Boolean,
    private val model: LeadsViewModel,
    private val onDone: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only lead.ts and the on flag reach the repository, so ts alone identifies the lead; the rest
     * of LeadFull is not sent.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The list is reloaded only when the write succeeded; onDone gets the same flag, so a
        // failure leaves the list unchanged.
        val ok = ServiceLocator.workRepository.leadContact(lead.ts, on)
        if (ok) model.reload()
        onDone(ok)
    }
}
