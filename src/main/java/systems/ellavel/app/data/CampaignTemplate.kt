package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Campaign template — a reusable message saved for later use.
 */
@Serializable
data class CampaignTemplate(
    val id: String = "",
    val title: String = "",
    val channel: String = "viber",
    val text: String = "",
    val btn_text: String = "",
    val btn_url: String = "",
    val sms_text: String = "",
    val variables: List<String> = emptyList(),
    val created_ts: Long = 0L,
    val updated_ts: Long = 0L
)
