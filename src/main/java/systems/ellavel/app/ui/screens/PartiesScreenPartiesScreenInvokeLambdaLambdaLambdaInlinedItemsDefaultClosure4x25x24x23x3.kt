package systems.ellavel.app.ui.screens

class PartiesScreenPartiesScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure4x25x24x23x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a list index to that item's content type; the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
