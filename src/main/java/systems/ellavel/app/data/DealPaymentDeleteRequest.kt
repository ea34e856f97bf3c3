/*
 * Serializable pair of string identifiers: a deal's id and one payment's payment_id.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DealPaymentDeleteRequest(
    val id: String,
    val payment_id: String
)
