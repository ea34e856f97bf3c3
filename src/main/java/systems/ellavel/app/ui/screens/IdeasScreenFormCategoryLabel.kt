package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A category chip's label in the idea form. */
internal class IdeasScreenFormCategoryLabel(private val category: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Uses the same catLabel text as the board's category chips.
        Text(catLabel(category))
    }
}
