package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.ScriptGroup

/** Label of a group chip in the script form. */
internal class ScriptFormGroupChipLabel(private val group: ScriptGroup) {
    @Composable
    operator fun invoke() {
        // maxLines = 1 keeps a long group name from making the chip taller.
        Text(group.name, maxLines = 1)
    }
}
