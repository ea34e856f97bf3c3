package systems.ellavel.app.ui.screens

/** One editable line: a name + free-text quantity + price, plus a stable key. */
internal data class InvoiceEditorRow(
    val key: Long,
    val name: String = "",
    val qty: String = "1",
    val price: String = "",
)
