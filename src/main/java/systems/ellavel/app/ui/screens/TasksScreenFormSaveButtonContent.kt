/*
 * Fills the form's save button: an 18 dp spinner while saving is true, otherwise the text
 * "Зберегти".
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The save button's content: a spinner while saving. */
internal class TasksScreenFormSaveButtonContent(private val saving: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The RowScope the button passes in goes unused, because the content is a single child in
        // either case.
        if (saving) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Зберегти")
    }
}
