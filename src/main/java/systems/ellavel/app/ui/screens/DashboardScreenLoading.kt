package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Holds a fixed set of captured values so DashboardLoading can later be run as a composable body.
 */
class DashboardScreenLoading(
    val label: String,
    val onOpenProfile: () -> Unit,
    val onOpenViber: () -> Unit,
    val onOpenChats: () -> Unit,
    val onOpenCrm: () -> Unit,
    val onOpenVisits: () -> Unit,
    val onOpenLeads: () -> Unit,
    val onOpenFunnel: () -> Unit,
    val onOpenTasks: () -> Unit,
    val onOpenCalls: () -> Unit,
    val viewModel: DashboardViewModel,
    val onlineCount: Int,
    val viberUnread: Int,
    val overdueCount: Int,
) : @Composable () -> Unit {
    /**
     * Fields are passed in declaration order; reordering either list silently mismatches
     * same-typed arguments such as the nine callbacks.
     */
    @Composable
    override fun invoke() = DashboardLoading(
        label,
        onOpenProfile,
        onOpenViber,
        onOpenChats,
        onOpenCrm,
        onOpenVisits,
        onOpenLeads,
        onOpenFunnel,
        onOpenTasks,
        onOpenCalls,
        viewModel,
        onlineCount,
        viberUnread,
        overdueCount,
    )
}
