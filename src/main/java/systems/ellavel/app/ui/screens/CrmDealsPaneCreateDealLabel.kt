/*
 * Button label for deal creation that reads saving on each composition, so it switches to the
 * progress text while a save runs.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CrmDealsPaneCreateDealLabel(
    private val saving: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (saving.value) "Створення…" else "💾 Створити угоду")
    }
}
