/*
 * Profile screen inside the detail scaffold: settings and users are pushed as plain destinations.
 * Logout is the lambda handed down from EllavelApp, which drops the push token, clears the session
 * and then switches the app to the login screen.
 */
package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import systems.ellavel.app.ui.components.DetailScaffold
import systems.ellavel.app.ui.screens.ProfileScreen

internal class MericAppProfileRoute(
    private val back: () -> Unit,
    private val nav: NavHostController,
    private val logout: () -> Unit,
)
 : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
  @Composable
  public override fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
  ) {
    DetailScaffold(back) {
      ProfileScreen(
        onSettings = {
          nav.navigate(route = "settings")
        },
        onLogout = logout,
        onUsers = {
          nav.navigate(route = "users")
        }
      )
    }
  }
}
