/*
 * Composable lambda that shows a label fixed at construction as plain Text.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A sort chip's label. */
internal class IdeasScreenSortChipLabel(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
