package systems.ellavel.app.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Shared default key/content-type function that returns null for every item.
 */
object ViberScreensViberScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure3x15x14x13x1 : Lambda<Void?>(1), (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
