/*
 * Holds one campaign summary decoded by kotlinx.serialization; every property has a default, so
 * absent keys yield empty strings or null rather than a decoding failure.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FunnelCampaignHead(
    val id: String = "",
    val name: String = "",
    val product: String = "",
    val status: String = "",
    val landing: String? = null,
    val audience_id: Int? = null,
    val daily_limit: Int? = null,
    val created_at: String? = null,
    val started_at: String? = null,
    val finished_at: String? = null,
)
