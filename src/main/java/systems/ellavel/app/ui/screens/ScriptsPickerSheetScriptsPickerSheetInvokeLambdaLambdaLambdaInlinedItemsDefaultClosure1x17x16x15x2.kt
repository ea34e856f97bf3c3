package systems.ellavel.app.ui.screens

/** The `key` lambda: maps an index to the key of the group at that index. */
class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x16x15x2(
    private val key: (Any?) -> Any,
    private val items: List<systems.ellavel.app.data.ScriptGroup>,
) : (Int) -> Any {
    /**
     * Duplicate keys among the groups make the lazy list throw.
     */
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
