/*
 * Serializable deal and money totals with a payment list, where any absent key decodes to its
 * default.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrmStats(
    val deals: Int = 0,
    val amount: Double = 0.0,
    val received: Double = 0.0,
    val debt: Double = 0.0,
    val last: List<CrmStatsPayment> = emptyList(),
)
