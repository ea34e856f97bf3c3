package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient

/**
 * Recomposes the client card (with its Modifier) from the captured arguments and the Compose flags
 * (changed, changed1, changed2, defaults).
 */
class ClientScreenModifierRestartLambda(
    val client: CrmClient,
    val modifier: Modifier,
    val items: List<*>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val content: Function3<*, *, *, *>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val fifthAction: Function0<*>,
    val sixthAction: Function0<*>,
    val thirdHandler: Function1<*, *>,
    val fourthHandler: Function1<*, *>,
    val fifthHandler: Function1<*, *>,
    val sixthHandler: Function1<*, *>,
    val seventhHandler: Function1<*, *>,
    val eighthHandler: Function1<*, *>,
    val ninthHandler: Function1<*, *>,
    val seventhAction: Function0<*>,
    val eighthAction: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : @Composable () -> Unit {

    /**
     * Draws the card again with the captured arguments, in ClientDetailContent's order: duplicates,
     * onDeleteDuplicates, onEdit, onSetStatus, onSetPay, onQuickTemp, onDelete, onCreateDeal,
     * onOpenViber, onArchive, onAiAcceptStatus, onAiAcceptNextCall, onSetWorkTag, onAddPhone,
     * onDelPhone, onCall, onOpenTelegram, onAddDeal, onRefresh.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() = ClientDetailContent(
        client, modifier, items as List<CrmClient>, firstAction as () -> Unit, secondAction as () -> Unit,
        content as (String, String, (Boolean, String) -> Unit) -> Unit, firstHandler as (String) -> Unit,
        secondHandler as (String) -> Unit, thirdAction as () -> Unit, fourthAction as () -> Unit,
        fifthAction as () -> Unit, sixthAction as () -> Unit, thirdHandler as (String) -> Unit,
        fourthHandler as (String) -> Unit, fifthHandler as (String) -> Unit, sixthHandler as (String) -> Unit,
        seventhHandler as (String) -> Unit, eighthHandler as (String) -> Unit, ninthHandler as (String) -> Unit,
        seventhAction as () -> Unit, eighthAction as () -> Unit,
    )
}
