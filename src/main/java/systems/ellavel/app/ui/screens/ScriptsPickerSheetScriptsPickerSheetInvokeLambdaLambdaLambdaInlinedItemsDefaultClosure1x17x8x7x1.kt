package systems.ellavel.app.ui.screens

/** Default `contentType = { null }` lambda as a singleton. */
object ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x8x7x1 : (Any?) -> Nothing? {
    /**
     * A null content type puts every block row in one reuse pool.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
