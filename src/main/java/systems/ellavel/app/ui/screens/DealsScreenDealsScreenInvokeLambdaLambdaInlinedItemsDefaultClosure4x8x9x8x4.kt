package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import systems.ellavel.app.data.Deal

// Item content of the deals list: renders one DealCard per deal.
class DealsScreenDealsScreenInvokeLambdaLambdaInlinedItemsDefaultClosure4x8x9x8x4(
    val items: List<Deal>,
    val onOpenViber: (Deal) -> Unit,
    val formDealState: MutableState<Deal?>,
    val payDealState: MutableState<Deal?>,
    val delDealTargetState: MutableState<Deal?>,
    val delPayTargetState: MutableState<Deal?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // p2 is the item index supplied by the lazy list and must be within items; an index past
        // the end throws.
        val deal = items[p2]
        // Keyed on deal so each card keeps the same callback objects across recompositions and
        // only rebuilds them when its deal changes, letting DealCard skip redrawing.
        val onFormDeal = remember(deal) { DealsScreenDealsScreenClosure4x8x2x1x5x1x1(deal, formDealState) }
        val onPayDeal = remember(deal) { DealsScreenDealsScreenClosure4x8x2x1x5x2x1(deal, payDealState) }
        val onDelete = remember(deal) { DealsScreenDealsScreenClosure4x8x2x1x5x3x1(deal, delDealTargetState) }
        val onDeletePayment = remember(deal) { DealsScreenDealsScreenClosure4x8x2x1x5x4x1(deal, delPayTargetState) }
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
