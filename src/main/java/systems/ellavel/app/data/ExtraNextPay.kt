/*
 * Serializable entry with date, sum, label and overdue flag; missing keys take defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ExtraNextPay(
    val date: String = "",
    val sum: Double = 0.0,
    val label: String = "",
    val overdue: Boolean = false
)
