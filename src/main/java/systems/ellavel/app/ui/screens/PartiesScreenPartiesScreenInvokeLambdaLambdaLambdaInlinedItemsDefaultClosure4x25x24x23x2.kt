package systems.ellavel.app.ui.screens

class PartiesScreenPartiesScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure4x25x24x23x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Maps a list index to the key of that item; the index must be in range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
