package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold

@Composable
fun AnimatedContentScope.CallsDetailRoute(
    back: () -> Unit,
    navTo: (String) -> Unit,
    entry: NavBackStackEntry,
) {
    DetailScaffold(onBack = back) { CallsDetailContent(navTo = navTo) }
}

/** The calls route's content: the calls screen, opening CRM through [navTo]. */
@Composable
fun CallsDetailContent(navTo: (String) -> Unit) = MericAppCallsContent(navTo)()
