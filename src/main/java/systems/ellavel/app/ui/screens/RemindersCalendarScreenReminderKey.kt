/*
 * Maps a list index to the key that the key function computes for items[index].
 */
package systems.ellavel.app.ui.screens

class RemindersCalendarScreenReminderKey(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
