/*
 * Holds one invoice with its items and payments as a serializable record; every field has a
 * default, so absent keys decode without error.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Invoice(
    val id: String = "", val number: Int = 0, val date: String = "",
    val buyer_name: String = "", val buyer_edrpou: String = "",
    val items: List<InvoiceItem> = emptyList(), val total: Double = 0.0,
    val payments: List<Payment> = emptyList(), val status: String = "unpaid",
    val paid_amount: Double = 0.0, val ts: Long = 0,
    val mgr_visible: Boolean = true
)
