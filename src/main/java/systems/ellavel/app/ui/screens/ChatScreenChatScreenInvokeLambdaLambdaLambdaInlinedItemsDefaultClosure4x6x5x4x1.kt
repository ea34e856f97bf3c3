package systems.ellavel.app.ui.screens

// Default content type for list items: none.
object ChatScreenChatScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure4x6x5x4x1 : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
