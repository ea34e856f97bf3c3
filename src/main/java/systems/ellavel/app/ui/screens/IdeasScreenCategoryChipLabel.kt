package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A category chip's label. */
internal class IdeasScreenCategoryChipLabel(private val category: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The chip shows whatever catLabel returns for this category.
        Text(catLabel(category))
    }
}
