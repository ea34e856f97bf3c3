/*
 * Reminder list payload: missing fields decode as ok=false and an empty list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RemindersResponse(
    val ok: Boolean = false,
    val reminders: List<Reminder> = emptyList(),
)
