/*
 * A shared function object that returns null as the key for any item.
 */
package systems.ellavel.app.ui.screens

object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
