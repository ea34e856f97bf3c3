/*
 * Serializable group of six Long counts, each defaulting to zero when absent from decoded input.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FunnelKpi(
    val contacts: Long = 0,
    val shops: Long = 0,
    val auto: Long = 0,
    val bot_subs: Long = 0,
    val leads: Long = 0,
    val events: Long = 0
)
