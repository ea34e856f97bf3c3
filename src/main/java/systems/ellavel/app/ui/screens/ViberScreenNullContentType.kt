/*
 * A content-type lambda that returns null for every item, typed as Void?.
 */
package systems.ellavel.app.ui.screens

object ViberScreenNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
