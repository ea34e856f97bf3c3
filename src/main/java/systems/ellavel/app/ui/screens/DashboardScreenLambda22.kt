package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composable
import systems.ellavel.app.ui.DashboardViewModel

/**
 * Same shape as DashboardScreenLambda2 but forwards to dashboardLambda22; all captured values are
 * fixed at construction.
 */
class DashboardScreenLambda22(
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
     * Positional forwarding: swapping two click callbacks or two Int values still compiles, but it
     * wires them to the wrong slots.
     */
    @Composable
    override fun invoke() = dashboardLambda22(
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
