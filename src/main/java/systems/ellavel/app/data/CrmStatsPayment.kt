/*
 * Serializable payment entry whose missing keys decode to empty text or zero.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrmStatsPayment(
    val date: String = "",
    val amount: Double = 0.0,
    val title: String = "",
)
