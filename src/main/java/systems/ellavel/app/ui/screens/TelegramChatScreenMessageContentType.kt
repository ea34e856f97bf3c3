package systems.ellavel.app.ui.screens

/** Maps a list index to the content type of the item at that index. */
class TelegramChatScreenMessageContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Throws if index is outside items, same as the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])

}
