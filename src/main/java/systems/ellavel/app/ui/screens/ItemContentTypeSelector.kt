/*
 * Adapts a per-item content-type function into one taking an index into the given list, so an
 * index past its end throws.
 */
package systems.ellavel.app.ui.screens

class ItemContentTypeSelector(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
