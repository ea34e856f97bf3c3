package systems.ellavel.app.ui.screens

// Default content type for list items: none.
object ChatScreenNoContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
