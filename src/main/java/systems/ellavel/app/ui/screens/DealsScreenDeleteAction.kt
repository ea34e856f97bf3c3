package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Deal

// A deal card's delete action: asks to confirm deleting this deal.
class DealsScreenDeleteAction(val deal: Deal, val delDealTargetState: MutableState<Deal?>) : () -> Unit {
    override fun invoke() { delDealTargetState.value = deal }
}
