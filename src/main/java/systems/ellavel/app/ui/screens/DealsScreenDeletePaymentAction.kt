package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Deal
import systems.ellavel.app.data.DealPayment

// A payment's delete action: asks to confirm; the target is the deal holding only that payment.
class DealsScreenDeletePaymentAction(val deal: Deal, val delPayTargetState: MutableState<Deal?>) : (DealPayment) -> Unit {
    override fun invoke(p: DealPayment) { delPayTargetState.value = deal.copy(payments = listOf(p)) }
}
