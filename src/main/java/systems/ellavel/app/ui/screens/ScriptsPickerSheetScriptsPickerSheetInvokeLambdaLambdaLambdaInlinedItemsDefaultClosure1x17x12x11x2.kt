package systems.ellavel.app.ui.screens

/**
 * Adapts an item-based key to the index-based form that lazy lists need.
 */
class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x12x11x2(
    private val key: (Any?) -> Any,
    private val items: List<systems.ellavel.app.data.ScriptItem>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        // Keys must be unique among the items.
        return key(items[p1])
    }
}
