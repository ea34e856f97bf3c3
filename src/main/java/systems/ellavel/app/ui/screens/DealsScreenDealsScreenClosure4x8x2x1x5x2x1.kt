package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Deal

// A deal card's pay action: opens the payment sheet for this deal.
class DealsScreenDealsScreenClosure4x8x2x1x5x2x1(val deal: Deal, val payDealState: MutableState<Deal?>) : () -> Unit {
    override fun invoke() { payDealState.value = deal }
}
