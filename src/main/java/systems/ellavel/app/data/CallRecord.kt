/*
 * Holds one call's data as a kotlinx-serializable value; every property has a default, so a record
 * can be built with only some fields.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * When decoding, absent keys take the declared defaults: empty string, zero or false.
 */
@Serializable
data class CallRecord(
    val id: String = "",
    val ts: Long = 0,
    val date: String = "",
    val time: String = "",
    val type: String = "",
    val type_label: String = "",
    val disposition: String = "",
    val status_label: String = "",
    val phone: String = "",
    val client_name: String = "",
    val internal: String = "",
    val billsec: Int = 0,
    val duration: Int = 0,
    val duration_str: String = "",
    val record_url: String = "",
    val answered: Boolean = false,
    val tr: String = "",
    val tr_err: String = "",
    val ai: String = "",
    val ai_err: String = "",
)
