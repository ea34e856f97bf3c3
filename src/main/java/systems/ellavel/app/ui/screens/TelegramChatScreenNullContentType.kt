package systems.ellavel.app.ui.screens

/** Default per-item function of the message list: always null. */
object TelegramChatScreenNullContentType :
    Function1<Any?, Nothing?> {
    /**
     * Returning null means no content type is set for any item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
