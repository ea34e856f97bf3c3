package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Invoices: list, payments and save through invoices_save.php. */
class InvoicesRepository(private val api: ApiService) {
    /** A network error is thrown to the caller. */
    suspend fun list(): List<Invoice> = withContext(Dispatchers.IO) { api.invoicesList().records }

    /**
     * All three actions go through one request type; only pay carries an amount and a note.
     */
    suspend fun pay(id: String, amount: Double, note: String) = action(InvoiceActionRequest("pay", id, amount, note))
    suspend fun payFull(id: String) = action(InvoiceActionRequest("pay_full", id))
    suspend fun reset(id: String) = action(InvoiceActionRequest("reset", id))

    /**
     * Unlike save, a failure here keeps no message and reads only as false.
     */
    private suspend fun action(req: InvoiceActionRequest): Boolean = withContext(Dispatchers.IO) {
        runCatching { api.invoiceAction(req).ok }.getOrDefault(false)
    }

    /** Never throws: a failure comes back as ok = false with its message. */
    suspend fun save(req: InvoiceSaveRequest): InvoiceSaveResponse = withContext(Dispatchers.IO) {
        try { api.invoiceSave(req) } catch (e: Exception) { InvoiceSaveResponse(ok = false, error = e.apiMessage()) }
    }
}
