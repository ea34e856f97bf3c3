package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Receives a LazyListScope rather than running as a composable, so it only declares list content.
 */
class DashboardScreenItems(
    val online: Int,
    val onOpenProfile: () -> Unit,
    val period: String,
    val onPeriod: (Any?) -> Unit,
    val showPeriodPicker: Boolean,
    val viewModel: DashboardViewModel,
    val onOpenViber: () -> Unit,
    val onOpenChats: () -> Unit,
    val onOpenCrm: () -> Unit,
    val stats: StatsResponse,
    val onOpenVisits: () -> Unit,
    val onOpenLeads: () -> Unit,
    val onOpenFunnel: () -> Unit,
    val tasks: List<*>,
    val onOpenTasks: () -> Unit,
    val onOpenCalls: () -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * Field order here differs from the composable classes; it follows dashboardItems, with
     * listScope always last.
     */
    override fun invoke(listScope: LazyListScope) = dashboardItems(
        online,
        onOpenProfile,
        period,
        onPeriod,
        showPeriodPicker,
        viewModel,
        onOpenViber,
        onOpenChats,
        onOpenCrm,
        stats,
        onOpenVisits,
        onOpenLeads,
        onOpenFunnel,
        tasks,
        onOpenTasks,
        onOpenCalls,
        listScope,
    )
}
