package systems.ellavel.app.ui.screens

/** Default content type for the grid items: none. */
object MoreScreenNoContentType : Function1<Any?, Any?> {
    /**
     * Returning null gives every item the same content type, so any cell can reuse any other
     * cell's composition.
     */
    override fun invoke(item: Any?): Any? = null
}
