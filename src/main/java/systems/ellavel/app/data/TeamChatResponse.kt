package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class TeamChatResponse(
    val ok: Boolean = false,
    val me: String = "",
    val users: List<TeamUser> = emptyList(),
    val unread_rooms: Map<String, Int> = emptyMap(),
    val messages: List<TeamMessage> = emptyList(),
)
