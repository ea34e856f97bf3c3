/*
 * Draws one script-block row of a lazy list, showing the title and a preview of the text; a click
 * picks the block's whole text.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kotlin.text.take

import systems.ellavel.app.data.ScriptBlock

class ScriptsPickerSheetBlockRow(
    private val items: List<ScriptBlock>,
    private val onPick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val block = items[index]
        // A blank title shows as "Блок", and the subtitle keeps only the first 60 characters of
        // the text.
        val title = block.title.ifBlank { "Блок" }
        PickRow(
            title = title,
            subtitle = block.text.take(60),
            onClick = remember(onPick, block) {
                ScriptsPickerSheetBlockPickAction(onPick, block)
            },
        )
    }
}
