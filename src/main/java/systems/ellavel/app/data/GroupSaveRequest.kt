package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Body for the `group_save` action.
 */
@Serializable
data class GroupSaveRequest(
    val name: String,
    val id: String = "",
    val icon: String = "chat",
    val color: String = "#F76857",
    val action: String = "group_save",
)
