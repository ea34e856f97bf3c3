package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * field picks what is saved: "comment" takes text, "temp" takes temp.
 */
@Serializable
data class CommentRequest(
    val ts: String,
    val field: String,
    val text: String = "",
    val temp: String = "",
)
