package systems.ellavel.app.ui.screens

/**
 * Default content type for items: null for every item.
 */
object RemindersCalendarScreenRemindersCalendarScreenLambdaLambdaLambdaInlinedItemsDefaultClosure54x53x52x1 : Function1<Any?, Nothing?> {
    override fun invoke(p0: Any?): Nothing? = null
}
