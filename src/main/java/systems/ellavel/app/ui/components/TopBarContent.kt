package systems.ellavel.app.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness6
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.ui.theme.EllavelCoral

internal object TopBarContent {
    /**
     * Empty box content, so nothing is drawn inside whatever takes this lambda.
     */
    val emptyBox: @Composable BoxScope.() -> Unit = { };
    /**
     * The theme icon is fixed at 20 dp and tinted onSurfaceVariant, and "Тема" is its
     * screen-reader label.
     */
    val themeIcon: @Composable () -> Unit = { 
            Icon(
                Icons.Filled.Brightness6,
                contentDescription = "Тема",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        };
    /**
     * Only the confirm label is tinted EllavelCoral. "Скасувати" keeps the default text colour.
     */
    val applyLabel: @Composable RowScope.() -> Unit = { 
        Text("Застосувати", color = EllavelCoral)
    };
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("Скасувати") }
}
