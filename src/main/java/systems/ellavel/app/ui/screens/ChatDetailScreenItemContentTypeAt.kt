package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ChatMsg

// Maps a list index to the content type of the item at that index.
class ChatDetailScreenItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ChatMsg>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the result decides which items may reuse each other's layout.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
