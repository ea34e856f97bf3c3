package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A view tab's label. */
internal class IdeasScreenIdeasScreenClosure2x1x7x1x2(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
