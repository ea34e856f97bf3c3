/*
 * Row content of the sync button, chosen by a syncing flag that is fixed when the object is built.
 * While syncing it shows a 16 dp spinner with «Синхронізація…». Otherwise it shows an 18 dp Sync
 * icon with the Binotel label.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Вміст кнопки синхронізації: спінер + «Синхронізація…» або іконка + текст. */
internal class CallsScreenSyncButtonContent(private val syncing: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (syncing) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
            // The two leading spaces separate the text from the spinner, because the row has no
            // Spacer.
            Text("  Синхронізація…")
        } else {
            // contentDescription is null because the text next to it already names the action.
            Icon(Icons.Filled.Sync, contentDescription = null, modifier = Modifier.size(18.dp))
            Text("  Синхронізувати з Binotel")
        }
    }
}
