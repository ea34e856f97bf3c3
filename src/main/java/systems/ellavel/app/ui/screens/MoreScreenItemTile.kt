package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** Renders the grid cell at the given index as a tile. */
class MoreScreenItemTile(private val items: List<Any?>) : @Composable (LazyGridItemScope, Int) -> Unit {
    /**
     * The index comes from the grid and must be below items.size, or the lookup throws before the
     * cast.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the list holds anything other than MoreItem.
        val item = items[index] as MoreItem
        MoreTile(item)
    }
}
