package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * action defaults to "snooze" and is still sent, since encodeDefaults is on.
 */
@Serializable
data class ReminderSnoozeRequest(
    val id: String,
    val reminder_at: Long,
    val action: String = "snooze",
)
