package systems.ellavel.app.ui.screens

import kotlin.jvm.internal.Lambda

class ViberScreensViberScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure3x15x14x13x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The index must be in range; the content type is derived per item.
        val item = items[p1]
        return contentType(item)
    }
}
