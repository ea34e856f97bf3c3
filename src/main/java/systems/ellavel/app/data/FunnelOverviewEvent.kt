/*
 * Carries one funnel event record; every property has a default, so decoding tolerates absent
 * keys.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FunnelOverviewEvent(
    val ts: String? = null,
    val type: String = "",
    val label: String = "",
    val color: String? = null,
    val campaign_id: String? = null,
    val phone_masked: String? = null,
)
