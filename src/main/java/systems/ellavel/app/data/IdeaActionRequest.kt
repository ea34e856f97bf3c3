package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Genel idea işlem talep gövdesi. */
@Serializable
data class IdeaActionRequest(
    val action: String,
    val id: String,
    val status: String = ""
)
