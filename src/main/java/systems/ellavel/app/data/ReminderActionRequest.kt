/*
 * Serializable payload pairing a reminder id with an action string.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ReminderActionRequest(
    val id: String,
    val action: String,
)
