/*
 * Supplies item content for a lazy list of section rows: each index draws the SectionRow at that
 * position with SectionRowCard, and the item scope goes unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.SectionRow

class SectionListScreenRowItem(
    private val items: List<SectionRow>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val row = items[index]
        SectionRowCard(row)
    }
}
