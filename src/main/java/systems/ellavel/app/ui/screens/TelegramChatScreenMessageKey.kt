package systems.ellavel.app.ui.screens

/** Maps a list index to the key of the item at that index. */
class TelegramChatScreenMessageKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Throws if index is outside items; key must accept any element.
     */
    override fun invoke(index: Int): Any? = key(items[index])

}
