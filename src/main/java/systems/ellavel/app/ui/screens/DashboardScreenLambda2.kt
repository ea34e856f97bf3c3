package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Holds a fixed set of captured values so dashboardLambda2 can later be run as a composable body.
 */
class DashboardScreenLambda2(
    val label: String,
    val click1: () -> Unit,
    val click2: () -> Unit,
    val click3: () -> Unit,
    val click4: () -> Unit,
    val click5: () -> Unit,
    val click6: () -> Unit,
    val click7: () -> Unit,
    val click8: () -> Unit,
    val click9: () -> Unit,
    val viewModel: DashboardViewModel,
    val value1: Int,
    val value2: Int,
    val value3: Int,
) : @Composable () -> Unit {
    /**
     * Fields are passed in declaration order; reordering either list silently mismatches
     * same-typed arguments such as the nine clicks.
     */
    @Composable
    override fun invoke() = dashboardLambda2(
        label,
        click1,
        click2,
        click3,
        click4,
        click5,
        click6,
        click7,
        click8,
        click9,
        viewModel,
        value1,
        value2,
        value3,
    )
}
