/*
 * Serializable action request; omitted amount and note decode to 0.0 and empty text.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceActionRequest(
    val action: String,
    val id: String,
    val amount: Double = 0.0,
    val note: String = ""
)
