package systems.ellavel.app.ui.screens

/**
 * Keys must be unique within items, because the lazy list throws on a repeated key.
 */
class ViberScreenThreadKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if index is outside the items list; it maps a row index to its key.
        return key(items[index])
    }
}
