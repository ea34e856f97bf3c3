package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient

/**
 * Bundles the block's arguments so the content can be called later with a Composer and flags;
 * invoke hands everything to lambda2 unchanged.
 */
class CrmCardBlocksLambda2(
    val client: CrmClient,
    val callback1: (Any?) -> Any?,
    val callback2: (Any?) -> Any?,
    val callback3: (Any?) -> Any?,
    val callback4: (Any?) -> Any?,
    val callback5: (Any?) -> Any?,
    val modifier: Modifier,
    val changed: Int,
    val changed2: Int,
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, flags: Int): Any? = lambda2(client, callback1, callback2, callback3, callback4, callback5, modifier, changed, changed2, composer, flags)
}
