/*
 * Serializable payload carrying a campaign template's title, channel and text, plus optional
 * button, SMS text and variable names; only title, channel and text lack defaults, and action
 * defaults to save.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignTemplateSaveRequest(
    val action: String = "save",
    val id: String = "",
    val title: String,
    val channel: String,
    val text: String,
    val btn_text: String = "",
    val btn_url: String = "",
    val sms_text: String = "",
    val variables: List<String> = emptyList(),
)
