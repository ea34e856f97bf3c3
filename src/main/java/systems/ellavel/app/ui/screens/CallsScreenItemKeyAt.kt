package systems.ellavel.app.ui.screens

// Maps an item index to the key of the item at that position.
class CallsScreenItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items, so items must match the list size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
