package systems.ellavel.app.ui.screens

/** Default `contentType = { null }` lambda as a singleton. */
object ScriptsPickerSheetBlockNullContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every block row in one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
