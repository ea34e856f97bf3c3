/*
 * Lays out two composable slots side by side over the full available size, separated by a vertical
 * divider. The row's width is shared between the slots by weight. Both panes stretch to full
 * height and pin their content to the top start.
 */
package systems.ellavel.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun TwoPaneScaffold(
    modifier: Modifier = Modifier,
    weight: Float = 0.4f,
    list: @Composable () -> Unit,
    detail: @Composable () -> Unit,
) {
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The list pane gets this share of the width left after the unweighted divider. Because
        // Compose rejects weights that are not positive, weight must lie strictly between 0 and 1.
        Box(
            modifier = Modifier
                .weight(weight)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ) { list() }
        VerticalDivider()
        // Uses the complement, so the two weights always sum to 1. For example, the default 0.4
        // leaves 0.6 for the detail pane.
        Box(
            modifier = Modifier
                .weight((1f - weight))
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ) { detail() }
    }
}
