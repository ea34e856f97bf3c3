package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ChatThread

// Maps a list index to the key of the item at that index.
class ChatScreenItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ChatThread>,
) : (Int) -> Any {
    /**
     * Index must lie within items, and the key function must give each thread a distinct key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
