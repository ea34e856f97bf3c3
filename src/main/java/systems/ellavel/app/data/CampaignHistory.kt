/*
 * Serializable record of one campaign's send counts and text; every field has a default, so
 * missing keys still decode.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignHistory(
    val date: String = "",
    val ts: Long = 0,
    val type: String = "viber",
    val total: Int = 0,
    val success: Int = 0,
    val errors: Int = 0,
    val text: String = ""
)
