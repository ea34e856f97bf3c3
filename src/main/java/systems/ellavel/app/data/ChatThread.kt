/*
 * Serializable record of one visitor chat, holding its messages and metadata, with getters for the
 * newest message.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a field still decodes.
 */
@Serializable
data class ChatThread(
    val visitor_id: String = "",
    val name: String = "",
    val phone: String = "",
    val unread: Int = 0,
    val first_date: String = "",
    val lang: String = "",
    val page: String = "",
    val sent_date: String = "",
    val first_ts: Long = 0,
    val last_ts: Long = 0,
    val user_agent: String = "",
    val comment: String = "",
    val messages: List<ChatMsg> = emptyList(),
) {
    /**
     * An empty messages list yields an empty string, not null.
     */
    val lastText: String get() = messages.lastOrNull()?.text ?: ""
    /**
     * Same fallback as lastText.
     */
    val lastTime: String get() = messages.lastOrNull()?.time ?: ""
}
