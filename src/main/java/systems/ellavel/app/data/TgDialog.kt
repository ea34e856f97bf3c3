/*
 * Holds one Telegram dialog with its CRM link, last-message summary and unread count; the getters
 * below derive flags and a display title from those raw fields.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Входящие — диалог из Telegram.
 */
@Serializable
data class TgDialog(
    val key: String = "",
    val tg_id: Long = 0,
    val name: String = "",
    val username: String = "",
    val phone: String = "",
    val crm_id: String = "",
    val crm_name: String = "",
    val ignored: Int = 0,     // 1 → диалог помечен как игнорируемый
    val n: Int = 0,
    val last_ts: Long = 0,
    val last_text: String = "",
    val last_dir: String = "",
    val unread: Int = 0,
    val via: String = "",     // "bot" → диалог через бота
) {
    val isIgnored: Boolean get() = ignored == 1
    /**
     * A key starting with "bot" also counts as a bot dialog, even when via is blank.
     */
    val isBot: Boolean get() = via == "bot" || key.startsWith("bot")
    /** Есть ли у диалога привязанная CRM-карточка. */
    val hasCard: Boolean get() = crm_id.isNotBlank()
    val title: String get() = crm_name.ifBlank { name }.ifBlank { if (username.isNotBlank()) "@$username" else "" }
        .ifBlank { phone }.ifBlank { key }
}
