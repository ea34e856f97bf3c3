package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatCommentRequest(
    val visitor_id: String,
    val comment: String,
    val action: String = "comment",
)
