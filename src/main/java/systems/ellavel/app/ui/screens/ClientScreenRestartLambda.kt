package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient

/**
 * Recomposes the client card from the captured arguments and the Compose flags (changed,
 * changed1, changed2, defaults).
 */
class ClientScreenRestartLambda(
    val client: CrmClient,
    val duplicates: List<*>,
    val onDeleteDuplicates: Function0<*>,
    val onEdit: Function0<*>,
    val uncalledAction: Function0<*>,
    val onSetStatus: Function3<*, *, *, *>,
    val onSetPay: Function1<*, *>,
    val onQuickTemp: Function1<*, *>,
    val onDelete: Function0<*>,
    val onCreateDeal: Function0<*>,
    val onOpenViber: Function0<*>,
    val onArchive: Function0<*>,
    val onAiAcceptStatus: Function1<*, *>,
    val onAiAcceptNextCall: Function1<*, *>,
    val onSetWorkTag: Function1<*, *>,
    val onAddPhone: Function1<*, *>,
    val onDelPhone: Function1<*, *>,
    val onCall: Function1<*, *>,
    val onOpenTelegram: Function1<*, *>,
    val onAddDeal: Function0<*>,
    val onRefresh: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : @Composable () -> Unit {

    /**
     * Draws the card again with the captured arguments and no modifier of the caller's, in
     * ClientDetailContent's order; the card has no parameter for uncalledAction, which is not called.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() = ClientDetailContent(
        client, Modifier, duplicates as List<CrmClient>, onDeleteDuplicates as () -> Unit, onEdit as () -> Unit,
        onSetStatus as (String, String, (Boolean, String) -> Unit) -> Unit, onSetPay as (String) -> Unit,
        onQuickTemp as (String) -> Unit, onDelete as () -> Unit, onCreateDeal as () -> Unit,
        onOpenViber as () -> Unit, onArchive as () -> Unit, onAiAcceptStatus as (String) -> Unit,
        onAiAcceptNextCall as (String) -> Unit, onSetWorkTag as (String) -> Unit, onAddPhone as (String) -> Unit,
        onDelPhone as (String) -> Unit, onCall as (String) -> Unit, onOpenTelegram as (String) -> Unit,
        onAddDeal as () -> Unit, onRefresh as () -> Unit,
    )
}
