package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** A single chat message. */
@Serializable
data class ChatMsg(
    val direction: String = "",
    val text: String = "",
    val date: String = "",
    val time: String = "",
)
