/*
 * Shows the ideas screen inside the detail scaffold with back as its back action; neither the
 * scope nor the back-stack entry is used.
 */
package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.IdeasScreen

@Composable
fun AnimatedContentScope.IdeasDetailRoute(back: () -> Unit, entry: NavBackStackEntry) {
    DetailScaffold(onBack = back) { IdeasScreen() }
}
