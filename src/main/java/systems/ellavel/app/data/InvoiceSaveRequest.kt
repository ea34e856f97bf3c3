/*
 * Holds one invoice with its buyer, items and manager visibility, in a form kotlinx.serialization
 * can encode and decode.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * When a key is absent on decoding, its field takes its default: an empty string, 0, an empty
 * list, or true for mgr_visible.
 */
@Serializable
data class InvoiceSaveRequest(
    val id: String = "",
    val number: Int = 0,
    val date: String = "",
    val buyer_name: String = "",
    val buyer_edrpou: String = "",
    val items: List<InvoiceItemInput> = emptyList(),
    val mgr_visible: Boolean = true,
)
