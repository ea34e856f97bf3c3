/*
 * Wraps the dashboard's failure view as a zero-argument composable: the constructor stores the
 * message, nine navigation callbacks, the view model and three counts, and invoke hands them all
 * to DashboardFailed.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Same shape as DashboardScreenLoading but forwards to DashboardFailed; all captured values are
 * fixed at construction.
 */
class DashboardScreenFailed(
    val message: String,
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
     * Arguments go by position: message, then the callbacks from onOpenProfile to onOpenCalls,
     * then viewModel and the three Ints; keep this list aligned with DashboardFailed's parameters.
     */
    @Composable
    override fun invoke() = DashboardFailed(
        message,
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
