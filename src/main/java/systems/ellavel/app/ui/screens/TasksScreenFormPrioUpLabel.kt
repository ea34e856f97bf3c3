package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The form's raise-priority button, in the band's colour. */
internal class TasksScreenFormPrioUpLabel(private val band: Color) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the plus is tinted with the band; the minus button keeps the default text colour.
        Text("+", color = band)
    }
}
