package systems.ellavel.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The raise-priority arrow of a task card, in its band's colour. */
internal class TasksScreenCardPrioUpIcon(private val band: Color) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description gives screen readers a label, since the arrow has no visible
        // text.
        Icon(Icons.Outlined.KeyboardArrowUp, contentDescription = "Підвищити пріоритет", tint = band)
    }
}
