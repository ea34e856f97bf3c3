package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Same fields and order as DashboardScreenLambda40, forwarding to dashboardLambda42 instead.
 */
class DashboardScreenLambda42(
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
    val flag2: Boolean,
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
     * Keep in step with dashboardLambda42's parameter list; adjacent Boolean and Int arguments
     * cannot catch a swap.
     */
    @Composable
    override fun invoke() = dashboardLambda42(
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
        flag2,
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
