package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Like DashboardScreenReady plus refreshing, forwarding to DashboardList; showPeriodPicker
 * and refreshing are both Boolean and sit next to each other.
 */
class DashboardScreenList(
    val stats: StatsResponse,
    val online: Int,
    val period: String,
    val tasks: List<*>,
    val onPeriod: (Any?) -> Unit,
    val onOpenProfile: () -> Unit,
    val onOpenViber: () -> Unit,
    val viewModel: DashboardViewModel,
    val onOpenChats: () -> Unit,
    val onOpenCrm: () -> Unit,
    val showPeriodPicker: Boolean,
    val refreshing: Boolean,
    val onOpenVisits: () -> Unit,
    val onOpenLeads: () -> Unit,
    val onOpenFunnel: () -> Unit,
    val onOpenTasks: () -> Unit,
    val onOpenCalls: () -> Unit,
    val onlineCount: Int,
    val viberUnread: Int,
    val overdueCount: Int,
) : @Composable () -> Unit {
    /**
     * showPeriodPicker must precede refreshing here and in DashboardList; both are Boolean, so a
     * swap would compile and invert their roles.
     */
    @Composable
    override fun invoke() = DashboardList(
        stats,
        online,
        period,
        tasks,
        onPeriod,
        onOpenProfile,
        onOpenViber,
        viewModel,
        onOpenChats,
        onOpenCrm,
        showPeriodPicker,
        refreshing,
        onOpenVisits,
        onOpenLeads,
        onOpenFunnel,
        onOpenTasks,
        onOpenCalls,
        onlineCount,
        viberUnread,
        overdueCount,
    )
}
