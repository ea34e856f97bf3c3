package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.FinanceScreen

@Composable
fun AnimatedContentScope.FinanceDetailRoute(
    back: () -> Unit,
    nav: NavHostController,
    entry: NavBackStackEntry,
) {
    DetailScaffold(onBack = back) {
        FinanceScreen(
            onOpenDeals = { nav.navigate("deals") },
        )
    }
}
