/*
 * Maps a list index to the key that key computes for that item.
 */
package systems.ellavel.app.ui.screens

class SectionListScreenRowKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
