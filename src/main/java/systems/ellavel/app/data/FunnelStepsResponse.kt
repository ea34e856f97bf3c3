/*
 * Holds one decoded reply carrying a funnel's head, its steps and count, plus optional error text
 * and code.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization accepts payloads that omit any key, leaving
 * ok false.
 */
@Serializable
data class FunnelStepsResponse(
    val ok: Boolean = false,
    val action: String = "",
    val campaign: FunnelCampaignHead? = null,
    val total: Int = 0,
    val steps: List<FunnelStep> = emptyList(),
    val error: String? = null,
    val code: String? = null,
)
