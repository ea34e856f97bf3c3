package systems.ellavel.app.ui.screens

/** Maps a grid index to the key of the item at that position. */
class MoreScreenItemKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * The index must be within items; the key function sees the item, never its position.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
