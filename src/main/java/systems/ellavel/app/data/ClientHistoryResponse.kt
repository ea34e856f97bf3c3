/*
 * Serializable client history reply holding deals, events, two Long times and two Double sums.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as false, zero or empty.
 */
@Serializable
data class ClientHistoryResponse(
    val ok: Boolean = false,
    val last_contact: Long = 0,
    val next_rem: Long = 0,
    val d_sum: Double = 0.0,
    val d_paid: Double = 0.0,
    val deals: List<HistDeal> = emptyList(),
    val events: List<HistoryEvent> = emptyList()
)
