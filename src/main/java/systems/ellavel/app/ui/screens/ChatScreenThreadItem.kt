/*
 * Builds one chat list row from the thread at the given index, marking it selected when its
 * visitor id matches selectedVid.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.ChatThread

// Renders one thread card, highlighted when it is the selected visitor.
class ChatScreenThreadItem(
    private val items: List<ChatThread>,
    private val selectedVid: String?,
    private val onOpen: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val thread = items[index]
        ChatCard(
            t = thread,
            selected = thread.visitor_id == selectedVid,
            onClick = { onOpen(thread.visitor_id) },
        )
    }
}
