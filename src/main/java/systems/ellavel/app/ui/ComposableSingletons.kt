/*
 * Supplies a fixed set of composable lambdas, each of which only calls one screen composable with
 * no arguments. Because they are vals on an object, each lambda is built once, on first access to
 * the object, and every read returns that same instance. Most have the plain () -> Unit shape; one
 * instead has the navigation destination shape with an AnimatedContentScope receiver.
 */
package systems.ellavel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import systems.ellavel.app.ui.screens.AdsScreen
import systems.ellavel.app.ui.screens.CampaignsScreen
import systems.ellavel.app.ui.screens.FunnelScreen
import systems.ellavel.app.ui.screens.IdeasScreen
import systems.ellavel.app.ui.screens.InvoicesScreen
import systems.ellavel.app.ui.screens.MarketingScreen
import systems.ellavel.app.ui.screens.ScriptsScreen
import systems.ellavel.app.ui.screens.TasksScreen
import systems.ellavel.app.ui.screens.TeamChatScreen
import systems.ellavel.app.ui.screens.UsersScreen
import systems.ellavel.app.ui.screens.VisitsScreen
import systems.ellavel.app.ui.screens.WebCabinetScreen

/**
 * Internal, so only code in this module can read these lambdas.
 */
internal object ComposableSingletons {
    internal val visitsContent: @Composable () -> Unit = {
        VisitsScreen()
    }

    internal val ideasContent: @Composable () -> Unit = {
        IdeasScreen()
    }

    internal val adsContent: @Composable () -> Unit = {
        AdsScreen()
    }

    internal val scriptsContent: @Composable () -> Unit = {
        ScriptsScreen()
    }

    internal val campaignsContent: @Composable () -> Unit = {
        CampaignsScreen()
    }

    internal val funnelContent: @Composable () -> Unit = {
        FunnelScreen()
    }

    internal val marketingContent: @Composable () -> Unit = {
        MarketingScreen()
    }

    internal val invoicesContent: @Composable () -> Unit = {
        InvoicesScreen()
    }

    // Navigation destination content; receives the back stack entry but does not use it.
    internal val tasksDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TasksScreen()
    }

    /**
     * Like the other plain lambdas, it cannot be passed where a destination lambda with a
     * NavBackStackEntry parameter is required, because its type takes no arguments.
     */
    internal val usersContent: @Composable () -> Unit = {
        UsersScreen()
    }

    internal val teamChatContent: @Composable () -> Unit = {
        TeamChatScreen()
    }

    internal val webCabinetContent: @Composable () -> Unit = {
        WebCabinetScreen()
    }
}
