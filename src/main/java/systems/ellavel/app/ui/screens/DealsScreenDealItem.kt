package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import systems.ellavel.app.data.Deal

// Item content of the deals list: renders one DealCard per deal.
class DealsScreenDealItem(
    val items: List<Deal>,
    val onOpenViber: (Deal) -> Unit,
    val formDealState: MutableState<Deal?>,
    val payDealState: MutableState<Deal?>,
    val delDealTargetState: MutableState<Deal?>,
    val delPayTargetState: MutableState<Deal?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The lazy list supplies index, which must be within items; an index past the end throws.
        val deal = items[index]
        // Keyed on deal so each card keeps the same callback objects across recompositions and
        // only rebuilds them when its deal changes, letting DealCard skip redrawing.
        val onFormDeal = remember(deal) { DealsScreenEditAction(deal, formDealState) }
        val onPayDeal = remember(deal) { DealsScreenPayAction(deal, payDealState) }
        val onDelete = remember(deal) { DealsScreenDeleteAction(deal, delDealTargetState) }
        val onDeletePayment = remember(deal) { DealsScreenDeletePaymentAction(deal, delPayTargetState) }
        DealCard(
            deal,
            onOpenViber,
            onFormDeal,
            onPayDeal,
            onDelete,
            onDeletePayment
        )
    }
}
