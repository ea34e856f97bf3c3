/*
 * Serializable payment record: id, numeric amount, date as text, and optional note.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DealPaymentSaveRequest(
    val id: String,
    val amount: Double,
    val date: String,
    val note: String = ""
)
