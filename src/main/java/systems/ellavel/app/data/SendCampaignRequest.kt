/*
 * Holds one send request as a kotlinx serializable body with the message type, recipient phones,
 * text and sender.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * The button, SMS fallback and date fields default to empty or false, so callers can leave them
 * out.
 */
@Serializable
data class SendCampaignRequest(
    val type: String,
    val phones: List<String>,
    val text: String,
    val sender: String,
    val btn_text: String = "",
    val btn_url: String = "",
    val fallback_sms: Boolean = false,
    val sms_text: String = "",
    val sms_sender: String = "",
    val sent_date: String = ""
)
