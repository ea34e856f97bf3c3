package systems.ellavel.app.ui.screens

/** Maps a grid index to the content type of the item at that position. */
class MoreScreenItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Index must be within items; a null result is a valid content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
