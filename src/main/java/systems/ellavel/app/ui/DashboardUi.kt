/*
 * Dashboard screen state: loading, the loaded stats, or a failure message.
 */
package systems.ellavel.app.ui

import systems.ellavel.app.data.StatsResponse

sealed interface DashboardUi {
    data object Loading : DashboardUi
    data class Ready(val data: StatsResponse) : DashboardUi
    data class Failed(val message: String) : DashboardUi
}
