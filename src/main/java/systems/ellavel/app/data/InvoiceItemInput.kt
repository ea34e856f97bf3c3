package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Data for entering a line item. */
@Serializable
data class InvoiceItemInput(
    val name: String = "",
    val qty: Double = 1.0,
    val price: Double = 0.0
)
