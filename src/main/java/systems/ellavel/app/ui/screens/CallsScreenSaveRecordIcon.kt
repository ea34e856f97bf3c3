/*
 * Draws the icon of the save-record button from savingState: an 18 dp spinner while the flag is
 * true, otherwise the FileDownload icon. The flag is read while composing, so the icon switches
 * whenever CallsScreenSaveRecordAction or another caller changes it.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Іконка кнопки збереження запису: спінер під час збереження, інакше «FileDownload». */
internal class CallsScreenSaveRecordIcon(
    private val savingState: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Reading .value inside invoke, and not in the constructor, subscribes this composable to
        // the state, so a change triggers recomposition.
        val saving = savingState.value
        if (saving) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                Icons.Filled.FileDownload,
                contentDescription = "Зберегти запис",
                tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
            )
        }
    }
}
