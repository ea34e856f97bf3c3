/*
 * Holds one chat record with its contact, CRM link and messages, and derives a bot flag and a
 * display title from them.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that leaves any of them out.
 */
@Serializable
data class TgChat(
    val key: String = "", val tg_id: Long = 0, val username: String = "",
    val name: String = "", val phone: String = "", val crm_id: String = "",
    val crm_name: String = "", val ignored: Int = 0, val last_ts: Long = 0,
    val messages: List<TgMessage> = emptyList(), val via: String = "",
) {
    /**
     * Either check is enough, and both are case-sensitive: a key like "bot7" counts even when via
     * is blank.
     */
    val isBot get() = via == "bot" || key.startsWith("bot")

    // First non-blank of: CRM name, name, @username, phone, then the key.
    val title get() = (if (crm_name.isNotBlank()) crm_name else name)
        .ifBlank { if (username.isNotBlank()) "@$username" else "" }
        .ifBlank { phone }.ifBlank { key }
}
