/*
 * Serializable request holding a visitor's id and chat text; action defaults to "reply".
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatReplyRequest(
    val visitor_id: String,
    val text: String,
    val action: String = "reply",
)
