package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.ChatMsg
import systems.ellavel.app.ui.components.ChatBubble

// Renders one message as a chat bubble; outgoing messages are marked as such.
class ChatDetailScreenMessageItem(
    private val items: List<ChatMsg>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items. The list is captured at construction, so a changed list
        // needs a new instance.
        val msg = items[index]
        // Only the exact string "out" marks a message as outgoing; any other value, including a
        // different case, renders as incoming.
        ChatBubble(msg.text, msg.time, msg.direction == "out")
    }
}
