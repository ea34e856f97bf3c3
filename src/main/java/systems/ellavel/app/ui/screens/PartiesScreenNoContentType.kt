package systems.ellavel.app.ui.screens

/** Default content type for an item: none. */
object PartiesScreenNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
