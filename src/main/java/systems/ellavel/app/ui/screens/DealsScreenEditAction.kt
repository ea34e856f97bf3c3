package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Deal

// A deal card's edit action: opens the deal form on this deal.
class DealsScreenEditAction(val deal: Deal, val formDealState: MutableState<Deal?>) : () -> Unit {
    override fun invoke() { formDealState.value = deal }
}
