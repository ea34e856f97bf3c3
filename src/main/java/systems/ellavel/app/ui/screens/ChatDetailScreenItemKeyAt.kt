package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ChatMsg

// Maps a list index to the key of the item at that index.
class ChatDetailScreenItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ChatMsg>,
) : (Int) -> Any {
    /**
     * Index must lie within items, and the key function must give each message a distinct key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
