/*
 * Serializable payload identifying a task by id, with action defaulting to "delete".
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Under default kotlinx Json settings, an unchanged default action is omitted when encoding.
 */
@Serializable
data class TaskDeleteRequest(
    val id: String,
    val action: String = "delete",
)
