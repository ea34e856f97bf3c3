package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.data.StatsResponse
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Like DashboardScreenLambda25 plus flag2, forwarding to dashboardLambda40; flag and flag2 are
 * both Boolean and sit next to each other.
 */
class DashboardScreenLambda40(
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
     * flag must precede flag2 here and in dashboardLambda40; both are Boolean, so a swap would
     * compile and invert their roles.
     */
    @Composable
    override fun invoke() = dashboardLambda40(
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
