package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.AdsScreen

@Composable
fun AnimatedContentScope.AdsDetailRoute(back: () -> Unit, entry: NavBackStackEntry) {
    // Back handling comes from DetailScaffold; AdsScreen takes no arguments.
    DetailScaffold(onBack = back) { AdsDetailContent() }
}

/** The ads route's content. */
@Composable
fun AdsDetailContent() = AdsScreen()
