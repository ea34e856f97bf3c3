package systems.ellavel.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.ui.AppUpdate
import systems.ellavel.app.ui.theme.Dimens

internal object UpdateBannerContent {
    /**
     * Because this is only an icon, "Пізніше" is the sole label screen readers get for dismissing.
     */
    val laterIcon: @Composable () -> Unit = { 
            Icon(
                Icons.Filled.Close,
                contentDescription = "Пізніше",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        };
    /**
     * The label depends only on AppUpdate.downloading. While it is true, a 16 dp spinner, a
     * Dimens.sm gap and "Завантаження…" are shown. Otherwise only "Оновити" is shown.
     */
    val updateLabel: @Composable RowScope.() -> Unit = { 
            if (AppUpdate.downloading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp
                )
                // This gap keeps the spinner off the text, which RowScope places beside it.
                Spacer(Modifier.size(Dimens.sm))
                Text("Завантаження…")
            } else {
                Text("Оновити")
            }
        };
    val browserLabel: @Composable RowScope.() -> Unit = { Text("Відкрити у браузері") }
}
