package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ChatThread

// Maps a list index to the content type of the item at that index.
class ChatScreenItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ChatThread>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the result decides which items may reuse layouts.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
