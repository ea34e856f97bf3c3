/*
 * Keeps the invoice list as Compose state and fills it from the shared invoices repository. Each
 * path ends in reload, which fetches the list and turns a thrown exception into a Failed state
 * holding the message or a fixed fallback text. The busy flag turns away new pay, payFull, reset
 * and save calls while one is running, and each reports back through its callback after the
 * reload.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.Invoice
import systems.ellavel.app.data.InvoiceSaveRequest
import systems.ellavel.app.data.InvoiceSaveResponse
import systems.ellavel.app.data.ServiceLocator

// VM екрана рахунків: список, платежі (часткова/повна оплата, скидання)
// і збереження рахунку. Після кожної успішної зміни список
// повністю перезавантажується.
class InvoicesViewModel : ViewModel() {
    var state by mutableStateOf<ListUi<Invoice>>(ListUi.Loading)
        private set
    var busy by mutableStateOf(false)
        private set
    var refreshing by mutableStateOf(false)
        private set

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            state = ListUi.Loading
            reload()
        }
    }

    /**
     * Unlike refresh, this leaves the current state on screen and signals progress only through
     * refreshing.
     */
    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            refreshing = false
        }
    }

    private suspend fun reload() {
        try {
            state = ListUi.Ready(ServiceLocator.invoicesRepository.list())
        } catch (e: Exception) {
            state = ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    /**
     * Looks only in a Ready list, so it returns null while loading, after a failure or when no
     * invoice has that id.
     */
    fun find(id: String): Invoice? = (state as? ListUi.Ready)?.items?.firstOrNull { it.id == id }

    fun pay(id: String, amount: Double, note: String, onDone: () -> Unit) {
        if (busy) return
        viewModelScope.launch {
            busy = true
            ServiceLocator.invoicesRepository.pay(id, amount, note)
            reload()
            busy = false
            // The callback runs after reload, so the caller already sees the updated list.
            onDone()
        }
    }

    fun payFull(id: String, onDone: () -> Unit) {
        if (busy) return
        viewModelScope.launch {
            busy = true
            ServiceLocator.invoicesRepository.payFull(id)
            reload()
            busy = false
            onDone()
        }
    }

    fun reset(id: String, onDone: () -> Unit) {
        if (busy) return
        viewModelScope.launch {
            busy = true
            ServiceLocator.invoicesRepository.reset(id)
            reload()
            busy = false
            onDone()
        }
    }

    fun save(req: InvoiceSaveRequest, onResult: (InvoiceSaveResponse) -> Unit) {
        if (busy) return
        viewModelScope.launch {
            busy = true
            val resp = ServiceLocator.invoicesRepository.save(req)
            // The list is reloaded only when the response reports ok, but the callback gets the
            // response either way.
            if (resp.ok) reload()
            busy = false
            onResult(resp)
        }
    }
}
