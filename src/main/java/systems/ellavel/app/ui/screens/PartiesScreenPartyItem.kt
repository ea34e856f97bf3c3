/*
 * Renders the party row at a given index as a PartyRowCard whose tap stores that row's id in the
 * shared open-card state.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import systems.ellavel.app.data.PartyRow

class PartiesScreenPartyItem(
    private val items: List<PartyRow>,
    private val cardIdState: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // The click handler is remembered per row, so recomposing with the same row reuses the
        // same handler object.
        PartyRowCard(
            row = row,
            onClick = remember(row) { PartiesScreenOpenCard(row, cardIdState) },
        )
    }
}
