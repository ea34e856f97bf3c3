/*
 * A content-type function that returns null for every item, whatever it is.
 */
package systems.ellavel.app.ui.screens

object SectionListScreenNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
