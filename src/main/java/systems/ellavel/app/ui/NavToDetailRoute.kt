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

/** The calls route's content: the calls screen, opening CRM through [navTo]. */
@Composable
fun NavToDetailContent(navTo: (String) -> Unit) = MericAppAuthenticatedAppClosure9x1x5x1x6x1x4x1(navTo)()
