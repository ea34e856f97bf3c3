package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import systems.ellavel.app.data.SectionRow

class SectionListScreenSectionListScreenLambdaLambdaLambdaInlinedItemsDefaultClosure7x6x5x4(
    private val items: List<SectionRow>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // Each index draws one card, and the index must be within items.
        val row = items[i]
        SectionRowCard(row)
    }
}
