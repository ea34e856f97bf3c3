package systems.ellavel.app.ui.screens

/** Default `contentType = { null }` lambda as a singleton. */
object ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x12x11x1 : (Any?) -> Nothing? {
    /**
     * A null content type puts every row in one reuse pool.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
