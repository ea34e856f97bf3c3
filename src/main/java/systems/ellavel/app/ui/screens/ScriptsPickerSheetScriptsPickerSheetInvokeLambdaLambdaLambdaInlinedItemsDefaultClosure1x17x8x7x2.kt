package systems.ellavel.app.ui.screens

class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x8x7x2(
    private val key: (Any?) -> Any,
    private val items: List<systems.ellavel.app.data.ScriptBlock>,
) : (Int) -> Any {
    /**
     * Adapts an index to a block key, and the keys must be unique.
     */
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
