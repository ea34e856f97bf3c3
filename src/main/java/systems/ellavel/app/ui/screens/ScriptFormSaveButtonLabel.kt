package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the save button; shows progress text while saving. */
internal class ScriptFormSaveButtonLabel(
    private val saving: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Only the text changes while saving; whether the button is disabled is decided by its
        // caller.
        Text(if (saving) "Збереження…" else "Зберегти")
    }
}
