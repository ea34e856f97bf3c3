/*
 * Holds one funnel step as a serializable record: a label, an optional type, a count n, and two
 * optional pct values.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when any field is missing.
 */
@Serializable
data class FunnelStep(
    val label: String = "", val type: String? = null,
    val n: Int = 0,
    val pct_prev: Double? = null,
    val pct_total: Double? = null,
)
