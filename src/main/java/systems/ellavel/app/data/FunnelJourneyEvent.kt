/*
 * Holds one funnel journey event for kotlinx.serialization, whose JSON keys are these exact
 * snake_case property names.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Each property has a default, so decoding tolerates absent keys, while meta holds any JSON value
 * without a fixed shape.
 */
@Serializable
data class FunnelJourneyEvent(
    val ts: String? = null,
    val type: String = "",
    val label: String = "",
    val color: String? = null,
    val campaign_id: String? = null,
    val step_id: String? = null,
    val variant: String? = null,
    val meta: JsonElement? = null,
    val meta_text: String? = null,
)
