/*
 * Serializable per-source counts and sums; absent fields take the shown defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AdsRow(
    val src: String = "",
    val leads: Int = 0,
    val deals: Int = 0,
    val amount: Double = 0.0,
    val paid: Double = 0.0
)
