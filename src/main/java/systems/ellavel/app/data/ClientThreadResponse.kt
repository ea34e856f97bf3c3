/*
 * Holds a decoded client thread reply: status flags, text fields and a list of messages.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a payload omits any key.
 */
@Serializable
data class ClientThreadResponse(
    val ok: Boolean = false,
    val error: String = "",
    val ch: String = "",
    val key: String = "",
    val can_send: Boolean = false,
    val why: String = "",
    val warn: String = "",
    val messages: List<ClientThreadMsg> = emptyList(),
    val n: Int = 0
)
