package systems.ellavel.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.DashboardUi

/**
 * Holds the funnel dashboard state for the selected period, fetching stats from the dashboard
 * repository and exposing them as Compose state, starting with "30d". load switches the period and
 * shows Loading, while pullRefresh keeps the current screen and raises refreshing; both drop a
 * reply whose period no longer matches.
 */
class FunnelViewModel : ViewModel() {

    var period by mutableStateOf("30d"); private set
    var state: DashboardUi by mutableStateOf(DashboardUi.Loading); private set
    var refreshing by mutableStateOf(false); private set

    init {
        load("30d")
    }

    fun load(p: String) {
        period = p
        viewModelScope.launch {
            state = DashboardUi.Loading
            // A reply for a period that is no longer selected is dropped: the newer load sets the screen.
            fetch(p).let { if (p == period) state = it }
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            val p = period
            fetch(p).let { if (p == period) state = it }
            refreshing = false
        }
    }

    /**
     * Any exception becomes Failed with its message, or "Помилка" when the message is null, so
     * callers always get a state instead of an exception.
     */
    private suspend fun fetch(p: String): DashboardUi = try {
        DashboardUi.Ready(ServiceLocator.dashboardRepository.stats(p))
    } catch (e: Exception) {
        DashboardUi.Failed(e.message ?: "Помилка")
    }
}
