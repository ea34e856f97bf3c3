/*
 * Serializable reply holding a success flag, text fields and three counts.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode as false, empty or zero.
 */
@Serializable
data class BotInviteResponse(
    val ok: Boolean = false,
    val error: String = "",
    val token: String = "",
    val link: String = "",
    val bridge: String = "",
    val via: String = "",
    val sent: Int = 0,
    val queued: Int = 0,
    val no_tg: Int = 0,
)
