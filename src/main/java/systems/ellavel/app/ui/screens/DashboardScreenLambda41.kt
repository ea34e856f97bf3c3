package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Receives a LazyListScope rather than running as a composable, so it only declares list content.
 */
class DashboardScreenLambda41(
    val count: Int,
    val onA: () -> Unit,
    val label: String,
    val onSelect: (Any?) -> Unit,
    val flag: Boolean,
    val viewModel: DashboardViewModel,
    val onB: () -> Unit,
    val onC: () -> Unit,
    val onD: () -> Unit,
    val response: StatsResponse,
    val onE: () -> Unit,
    val onF: () -> Unit,
    val onG: () -> Unit,
    val items: List<*>,
    val onH: () -> Unit,
    val onI: () -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * Field order here differs from the composable classes; it follows dashboardLambda41, with
     * listScope always last.
     */
    override fun invoke(listScope: LazyListScope) = dashboardLambda41(
        count,
        onA,
        label,
        onSelect,
        flag,
        viewModel,
        onB,
        onC,
        onD,
        response,
        onE,
        onF,
        onG,
        items,
        onH,
        onI,
        listScope,
    )
}
