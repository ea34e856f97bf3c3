/*
 * Draws a full-screen loading view with a title, a smaller caption and an indeterminate spinner,
 * stacked and centered. Every color comes from the current Material color scheme, so the view
 * follows whichever theme is active.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import systems.ellavel.app.ui.theme.Dimens

/**
 * Takes no parameters and holds no state. The spinner keeps animating for as long as the caller
 * keeps this in composition.
 */
@Composable
fun EllavelSplash() {
    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        // The Box centers the Column as a whole, and the Column centers each child horizontally,
        // so texts of different widths share one vertical axis.
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "Brightline.Studio",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                "Панель керування",
                modifier = Modifier.padding(top = Dimens.xs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            CircularProgressIndicator(
                modifier = Modifier.padding(top = Dimens.xl),
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
