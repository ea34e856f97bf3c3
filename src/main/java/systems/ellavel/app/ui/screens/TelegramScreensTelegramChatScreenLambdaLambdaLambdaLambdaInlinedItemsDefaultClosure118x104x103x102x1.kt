package systems.ellavel.app.ui.screens

/** Default per-item function of the message list: always null. */
object TelegramScreensTelegramChatScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure118x104x103x102x1 :
    Function1<Any?, Nothing?> {
    /**
     * Returning null means no content type is set for any item.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
