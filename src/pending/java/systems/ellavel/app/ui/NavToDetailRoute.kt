package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

@Composable
fun AnimatedContentScope.NavToDetailRoute(
    back: () -> Unit,
    navTo: (String) -> Unit,
    entry: NavBackStackEntry,
) {
    DetailScaffold(onBack = back) { NavToDetailContent(navTo = navTo) }
}
