package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class FunnelCampaign(
    val id: String = "",
    val name: String = "",
    val product: String = "",
    val status: String = "",
    val participants: Int = 0,
    val clicks: Int = 0,
    val leads: Int = 0,
)
