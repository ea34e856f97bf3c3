/*
 * Adapts a per-item key function into an index lookup over the given list, always yielding a
 * non-null key.
 */
package systems.ellavel.app.ui.screens

class ItemKeySelector(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
