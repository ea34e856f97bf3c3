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
import systems.ellavel.app.ui.theme.ellavelCoral

internal object `ComposableSingletons$EllavelTopBarKt` {
    /**
     * Empty box content, so nothing is drawn inside whatever takes this lambda.
     */
    val lambda_1: @Composable BoxScope.() -> Unit = { };
    /**
     * The theme icon is fixed at 20 dp and tinted onSurfaceVariant, and "Тема" is its
     * screen-reader label.
     */
    val lambda_2: @Composable () -> Unit = { 
            Icon(
                Icons.Filled.Brightness6,
                contentDescription = "Тема",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        };
    /**
     * Only the confirm label is tinted ellavelCoral. "Скасувати" keeps the default text colour.
     */
    val lambda_3: @Composable RowScope.() -> Unit = { 
        Text("Застосувати", color = ellavelCoral)
    };
    val lambda_4: @Composable RowScope.() -> Unit = { Text("Скасувати") }
}
