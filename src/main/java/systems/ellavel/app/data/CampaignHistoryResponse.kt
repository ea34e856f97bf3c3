/*
 * Pairs an ok flag with campaign records; missing keys decode as false and an empty list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignHistoryResponse(
    val ok: Boolean = false,
    val records: List<CampaignHistory> = emptyList()
)
