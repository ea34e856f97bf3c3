package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Deal

// A deal card's delete action: asks to confirm deleting this deal.
class DealsScreenDealsScreenClosure4x8x2x1x5x3x1(val deal: Deal, val delDealTargetState: MutableState<Deal?>) : () -> Unit {
    override fun invoke() { delDealTargetState.value = deal }
}
