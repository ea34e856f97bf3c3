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
 * Each screen's content lambda is held once in this object, so callers reuse a single instance
 * instead of creating a new lambda per composition.
 */
internal object ComposableSingletons {
    /**
     * Plain no-argument content; any host that takes a composable with no parameters or receiver
     * can render it.
     */
    internal val lambda_1: @Composable () -> Unit = {
        VisitsScreen()
    }

    internal val lambda_2: @Composable () -> Unit = {
        IdeasScreen()
    }

    internal val lambda_3: @Composable () -> Unit = {
        AdsScreen()
    }

    internal val lambda_4: @Composable () -> Unit = {
        ScriptsScreen()
    }

    internal val lambda_5: @Composable () -> Unit = {
        CampaignsScreen()
    }

    internal val lambda_6: @Composable () -> Unit = {
        FunnelScreen()
    }

    internal val lambda_7: @Composable () -> Unit = {
        MarketingScreen()
    }

    internal val lambda_8: @Composable () -> Unit = {
        InvoicesScreen()
    }

    // Navigation destination content; receives the back stack entry but does not use it.
    internal val lambda_9: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TasksScreen()
    }

    /**
     * Same shape as the first eight; only the tasks entry needs the navigation destination
     * signature.
     */
    internal val lambda_10: @Composable () -> Unit = {
        UsersScreen()
    }

    internal val lambda_11: @Composable () -> Unit = {
        TeamChatScreen()
    }

    internal val lambda_12: @Composable () -> Unit = {
        WebCabinetScreen()
    }
}
