package systems.ellavel.app.ui.screens

// Default content type for list items: none.
object ChatDetailScreenChatDetailScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure57x47x46x45x1 : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
