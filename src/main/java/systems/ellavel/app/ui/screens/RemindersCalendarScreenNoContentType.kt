/*
 * Gives every reminder item the same null content type.
 */
package systems.ellavel.app.ui.screens

object RemindersCalendarScreenNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
