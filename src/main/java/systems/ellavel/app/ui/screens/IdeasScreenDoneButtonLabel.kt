package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The card's done button: marks the idea done, or takes it back to work. */
internal class IdeasScreenDoneButtonLabel(private val isDone: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // isDone true shows the back-to-work wording; otherwise the mark-done wording is shown.
        Text(if (isDone) "Повернути в роботу" else "Реалізовано")
    }
}
