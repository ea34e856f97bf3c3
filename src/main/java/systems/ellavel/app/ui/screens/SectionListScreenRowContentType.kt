/*
 * Maps a list index to whatever contentType returns for the item at that index.
 */
package systems.ellavel.app.ui.screens

class SectionListScreenRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
