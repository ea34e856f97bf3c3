package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient

/**
 * Draws the phones block again with the captured arguments (a restart of ClientPhonesBlock); the
 * callbacks are onCall, onViber, onSms, onAdd and onDel, in that order.
 */
class ClientPhonesBlockRestart(
    val client: CrmClient,
    val onCall: (Any?) -> Any?,
    val onViber: (Any?) -> Any?,
    val onSms: (Any?) -> Any?,
    val onAdd: (Any?) -> Any?,
    val onDel: (Any?) -> Any?,
    val modifier: Modifier,
    val changed: Int,
    val changed2: Int,
) : @Composable () -> Unit {
    /**
     * The callbacks are stored as (Any?) -> Any? and cast back to (String) -> Unit. The cast is
     * unchecked, so a mismatched callback fails only when it is invoked.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() = ClientPhonesBlock(
        client, onCall as (String) -> Unit, onViber as (String) -> Unit, onSms as (String) -> Unit,
        onAdd as (String) -> Unit, onDel as (String) -> Unit, modifier,
    )
}
