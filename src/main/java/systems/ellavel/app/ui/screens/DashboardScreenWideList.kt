package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Same fields and order as DashboardScreenList, forwarding to DashboardWideList instead.
 */
class DashboardScreenWideList(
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
     * Keep in step with DashboardWideList's parameter list; adjacent Boolean and Int arguments
     * cannot catch a swap.
     */
    @Composable
    override fun invoke() = DashboardWideList(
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
