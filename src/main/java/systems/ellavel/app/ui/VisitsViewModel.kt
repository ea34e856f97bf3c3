/*
 * Holds the visits list state for Compose, loading visit records from the section repository into
 * Ready or Failed states.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.VisitRecord

class VisitsViewModel : ViewModel() {

    var state: ListUi<VisitRecord> by mutableStateOf(ListUi.Loading)
        private set
    var refreshing by mutableStateOf(false)
        private set
    var query by mutableStateOf("")
    var source by mutableStateOf<String?>(null)

    /**
     * Starts the first load as soon as the view model is created.
     */
    init { refresh() }

    fun refresh() {
        viewModelScope.launch { state = ListUi.Loading; reload() }
    }

    fun pullRefresh() {
        // Unlike refresh, this keeps the current list visible and signals progress only through
        // refreshing.
        viewModelScope.launch { refreshing = true; reload(); refreshing = false }
    }

    private suspend fun reload() {
        state = try {
            ListUi.Ready(ServiceLocator.sectionRepository.visits().records)
        } catch (e: Exception) {
            // Used when the exception carries no message.
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }
}
