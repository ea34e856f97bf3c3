package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient

/**
 * Draws the phones block again with the captured arguments (a restart of ClientPhonesBlock); the
 * callbacks are onCall, onViber, onSms, onAdd and onDel, in that order.
 */
class CrmCardBlocksLambda5(
    val client: CrmClient,
    val callback1: (Any?) -> Any?,
    val callback2: (Any?) -> Any?,
    val callback3: (Any?) -> Any?,
    val callback4: (Any?) -> Any?,
    val callback5: (Any?) -> Any?,
    val modifier: Modifier,
    val changed: Int,
    val changed2: Int,
) : @Composable () -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() = ClientPhonesBlock(
        client, callback1 as (String) -> Unit, callback2 as (String) -> Unit, callback3 as (String) -> Unit,
        callback4 as (String) -> Unit, callback5 as (String) -> Unit, modifier,
    )
}
