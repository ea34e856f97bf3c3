package systems.ellavel.app.ui.screens

/** Default `contentType = { null }` lambda as a singleton. */
object ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x16x15x1 : (Any?) -> Nothing? {
    /**
     * Null here means all group rows share one reuse pool.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
