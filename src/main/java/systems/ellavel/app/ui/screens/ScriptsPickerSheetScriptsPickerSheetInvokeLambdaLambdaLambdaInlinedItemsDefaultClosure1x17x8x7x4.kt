package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kotlin.text.take

import systems.ellavel.app.data.ScriptBlock

class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x8x7x4(
    private val items: List<ScriptBlock>,
    private val onPick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val block = items[i]
        // A blank title falls back to a fixed label so the row never shows empty.
        val title = block.title.ifBlank { "Блок" }
        PickRow(
            title = title,
            subtitle = block.text.take(60),
            onClick = remember(onPick, block) {
                ScriptsPickerSheetScriptsPickerSheetClosure1x1x2x1x3x2x1(onPick, block)
            },
        )
    }
}
