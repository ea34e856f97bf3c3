package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Deal

// A deal card's pay action: opens the payment sheet for this deal.
class DealsScreenPayAction(val deal: Deal, val payDealState: MutableState<Deal?>) : () -> Unit {
    override fun invoke() { payDealState.value = deal }
}
