/*
 * Holds one finance entry; each field has a default, so absent keys decode as empty, zero or
 * income.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FinanceRecord(
    val id: String = "",
    val type: String = "income",
    val amount: Double = 0.0,
    val category: String = "",
    val description: String = "",
    val ts: Long = 0L
)
