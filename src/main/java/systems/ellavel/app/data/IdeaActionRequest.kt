package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Generic request body of an idea action. */
@Serializable
data class IdeaActionRequest(
    val action: String,
    val id: String,
    val status: String = ""
)
