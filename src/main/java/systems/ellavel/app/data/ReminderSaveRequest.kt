/*
 * Holds the fields for saving a reminder as a serializable data class; defaults let callers set
 * only the fields they need.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ReminderSaveRequest(
    val crm_id: String = "",
    val client_name: String = "",
    val phone: String = "",
    val reminder_at: Long = 0,
    val text: String = "",
    val channel: String = "manual",
    val auto_send: Boolean = false,
    val source: String = "manual",
    val mgr_visible: Boolean = true,
    val id: String = "",
    val action: String = "save",
)
