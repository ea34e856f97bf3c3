/*
 * Maps a lazy-list index to a content type by applying contentType to that item.
 */
package systems.ellavel.app.ui.screens

internal class UsersScreenItemType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
