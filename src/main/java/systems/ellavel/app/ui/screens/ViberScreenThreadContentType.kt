/*
 * Looks up the item at an index and applies contentType to it; an index outside the list throws.
 */
package systems.ellavel.app.ui.screens

class ViberScreenThreadContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
