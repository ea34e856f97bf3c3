package systems.ellavel.app.ui.screens

/**
 * Turns an index into a content type by looking up the item at that index.
 */
class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x12x11x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<systems.ellavel.app.data.ScriptItem>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
