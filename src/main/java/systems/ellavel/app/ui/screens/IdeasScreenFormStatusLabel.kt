package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A status chip's label in the idea form. */
internal class IdeasScreenFormStatusLabel(private val status: String) : @Composable () -> Unit {
    /**
     * Shows ideaStatusLabel of the raw status, not the status string itself.
     */
    @Composable
    override fun invoke() {
        Text(ideaStatusLabel(status))
    }
}
