package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.DealsScreen

@Composable
fun AnimatedContentScope.DealsDetailRoute(
    back: () -> Unit,
    nav: NavHostController,
    entry: NavBackStackEntry,
) {
    DetailScaffold(onBack = back) {
        DealsScreen(
            onOpenDeal = { id -> nav.navigate("viberchat/$id") },
            onOpenPipeline = { nav.navigate("crm") },
        )
    }
}
