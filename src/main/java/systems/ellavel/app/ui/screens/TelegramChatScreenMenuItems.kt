package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import systems.ellavel.app.data.TgChat

/** Overflow menu items: AI settings, plus an invite entry for chats that are not bots. */
internal class TelegramChatScreenMenuItems(
    private val chat: TgChat?,
    private val aiMenu: MutableState<Boolean>,
    private val showAi: MutableState<Boolean>,
    private val showInvite: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The AI item is always shown first, whatever the chat.
     */
    @Composable
    override fun invoke(dropdownMenu: ColumnScope) {
        // Both items close the menu before opening their dialog, so the dropdown never stays open
        // behind it.
        DropdownMenuItem(
            text = {
                Text(
                    "AI-консультації (буде)",
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                    color = TgPrimary,
                )
            },
            onClick = {
                aiMenu.value = false
                showAi.value = true
            },
        )
        // A null chat still gets the invite item; only a known bot chat hides it.
        if (chat != null && chat.isBot) return
        // Tinted TgDanger, unlike the TgPrimary of the AI item.
        DropdownMenuItem(
            text = {
                Text(
                    "Запросити в чат (буде)",
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                    color = TgDanger,
                )
            },
            onClick = {
                aiMenu.value = false
                showInvite.value = true
            },
        )
    }

}
