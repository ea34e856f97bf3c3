/*
 * Serializable response listing templates; absent keys give ok false and an empty list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BotInviteTplResponse(
    val ok: Boolean = false,
    val templates: List<BotInviteTemplate> = emptyList()
)
