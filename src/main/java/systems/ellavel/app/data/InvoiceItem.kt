/*
 * Serializable invoice line; sum is stored as given, never computed from qty times price.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceItem(
    val name: String = "",
    val qty: Double = 0.0,
    val price: Double = 0.0,
    val sum: Double = 0.0
)
