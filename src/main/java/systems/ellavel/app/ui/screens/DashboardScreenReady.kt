package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Captures the stats, the tasks and the callbacks so DashboardReady can run later as a
 * composable body.
 */
class DashboardScreenReady(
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
     * Order must match DashboardReady's parameters exactly; the many () -> Unit and Int
     * arguments give no type check against a swap.
     */
    @Composable
    override fun invoke() = DashboardReady(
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
