/*
 * Records a payment of the given amount on one deal, using the trimmed date and note, and sets
 * saving while the call runs. onDone is only ever called with true here. A failure only fills err,
 * falling back to a fixed message when the error is blank.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.DealPaymentSaveRequest
import systems.ellavel.app.data.HistDeal
import systems.ellavel.app.data.ServiceLocator

internal class CrmDealsPaneSavePaymentAction(
    private val deal: HistDeal,
    private val amount: Double,
    private val onDone: (ok: Boolean) -> Unit,
    private val saving: MutableState<Boolean>,
    private val date: MutableState<String>,
    private val note: MutableState<String>,
    private val err: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        saving.value = true
        val res = ServiceLocator.dealsRepository.addPayment(
            DealPaymentSaveRequest(deal.id, amount, date.value.trim(), note.value.trim())
        )
        saving.value = false
        if (res.ok) onDone(true)
        else err.value = res.error.ifBlank { "Не вдалося зберегти" }
    }
}
