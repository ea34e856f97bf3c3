/*
 * Defines an immutable serializable record for one client reminder: when it is due, how it is
 * delivered, and what came of sending it.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when input omits any field, filling in these
 * values.
 */
@Serializable
data class Reminder(
    val id: String = "",
    val crm_id: String = "",
    val client_name: String = "",
    val phone: String = "",
    val reminder_at: Long = 0L,
    val text: String = "",
    val channel: String = "manual",
    val status: String = "scheduled",
    val source: String = "manual",
    val mgr_visible: Boolean = true,
    val created_ts: Long = 0L,
    val fired_at: Long = 0L,
    val auto_send: Boolean = false,
    val send_status: String = "skipped",
    val sent_at: Long = 0L,
    val error: String = ""
)
