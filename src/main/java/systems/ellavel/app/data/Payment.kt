/*
 * Serializable payment of timestamp, Double amount and note; every field has a default.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Payment(
    val ts: Long      = 0L,
    val amount: Double = 0.0,
    val note: String  = ""
)
