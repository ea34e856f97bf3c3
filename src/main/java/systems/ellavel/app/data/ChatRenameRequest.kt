package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Request body for renaming a chat visitor. */
@Serializable
data class ChatRenameRequest(
    val visitor_id: String,
    val name: String,
    val action: String = "rename",
)
