/*
 * Holds seven integer counters, an optional Double and two optional strings for
 * kotlinx.serialization.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when any of them is missing.
 */
@Serializable
data class FunnelLinkStats(
    val days: Int = 0,
    val opens: Int = 0,
    val people: Int = 0,
    val preview: Int = 0,
    val to_bot: Int = 0,
    val started: Int = 0,
    val lost: Int = 0,
    val conv: Double? = null,
    val first: String? = null,
    val last: String? = null
)
