package systems.ellavel.app.ui.screens

/** Default `contentType = { null }` lambda as a singleton. */
object ScriptsPickerSheetGroupNullContentType : (Any?) -> Nothing? {
    /**
     * Null here means all group rows share one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
