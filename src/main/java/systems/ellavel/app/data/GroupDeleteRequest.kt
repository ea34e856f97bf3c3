package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Body for the `group_delete` action.
 */
@Serializable
data class GroupDeleteRequest(
    val id: String,
    val mode: String = "orphan",
    val action: String = "group_delete",
)
