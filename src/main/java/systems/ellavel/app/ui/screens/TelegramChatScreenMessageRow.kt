package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.TgMessage

/** Renders the message at the given index as a bubble. */
class TelegramChatScreenMessageRow(
    private val items: List<Any?>,
    private val chatKey: String
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // The cast throws unless every element of items is a TgMessage.
        TgMessageBubble(chatKey, items[index] as TgMessage)
    }
}
