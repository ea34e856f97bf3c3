package systems.ellavel.app.ui.screens

// Maps an item index to the content type of the item at that position.
class CallsScreenItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must stay within items, as with the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
