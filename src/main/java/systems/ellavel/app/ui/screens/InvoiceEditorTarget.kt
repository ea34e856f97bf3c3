package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Invoice

/** What the editor is currently open on. */
internal class InvoiceEditorTarget(val invoice: Invoice?)
