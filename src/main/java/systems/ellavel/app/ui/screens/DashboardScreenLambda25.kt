package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Captures the stats response, list items and callbacks so dashboardLambda25 can run later as a
 * composable body.
 */
class DashboardScreenLambda25(
    val response: StatsResponse,
    val count: Int,
    val label: String,
    val items: List<*>,
    val onSelect: (Any?) -> Unit,
    val onA: () -> Unit,
    val onB: () -> Unit,
    val viewModel: DashboardViewModel,
    val onC: () -> Unit,
    val onD: () -> Unit,
    val flag: Boolean,
    val onE: () -> Unit,
    val onF: () -> Unit,
    val onG: () -> Unit,
    val onH: () -> Unit,
    val onI: () -> Unit,
    val value1: Int,
    val value2: Int,
    val value3: Int,
) : @Composable () -> Unit {
    /**
     * Order must match dashboardLambda25's parameters exactly; the many () -> Unit and Int
     * arguments give no type check against a swap.
     */
    @Composable
    override fun invoke() = dashboardLambda25(
        response,
        count,
        label,
        items,
        onSelect,
        onA,
        onB,
        viewModel,
        onC,
        onD,
        flag,
        onE,
        onF,
        onG,
        onH,
        onI,
        value1,
        value2,
        value3,
    )
}
