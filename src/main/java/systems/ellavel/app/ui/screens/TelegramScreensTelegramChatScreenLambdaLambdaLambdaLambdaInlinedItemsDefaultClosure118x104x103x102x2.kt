package systems.ellavel.app.ui.screens

/** Maps a list index to the key of the item at that index. */
class TelegramScreensTelegramChatScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure118x104x103x102x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Throws if index is outside items; key must accept any element.
     */
    override fun invoke(index: Int): Any? = key(items[index])

}
