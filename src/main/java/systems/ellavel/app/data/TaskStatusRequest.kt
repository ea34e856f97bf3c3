/*
 * Serializable status-change payload; action defaults to "status", done_date to an empty string.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TaskStatusRequest(
    val id: String,
    val status: String,
    val action: String = "status",
    val done_date: String = ""
)
