/*
 * Holds an ok flag and invoices; missing fields decode as false and empty.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceListResponse(
    val ok: Boolean = false,
    val records: List<Invoice> = emptyList()
)
