package systems.ellavel.app.ui.screens

// Maps a list index to the key of the item at that index.
class UsersScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index is outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
