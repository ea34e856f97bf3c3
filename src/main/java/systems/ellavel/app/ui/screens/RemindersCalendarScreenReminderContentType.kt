/*
 * Turns a per-item content-type function into an index-based one through items[index].
 */
package systems.ellavel.app.ui.screens

class RemindersCalendarScreenReminderContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
