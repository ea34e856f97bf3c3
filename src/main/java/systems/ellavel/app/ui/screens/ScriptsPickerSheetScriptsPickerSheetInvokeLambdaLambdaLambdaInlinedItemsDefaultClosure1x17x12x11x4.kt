package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Item content of the scripts [androidx.compose.foundation.lazy.LazyListScope.items] loop;
 * picking a row selects that script.
 */
class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x12x11x4(
    private val items: List<systems.ellavel.app.data.ScriptItem>,
    private val scriptState: androidx.compose.runtime.MutableState<systems.ellavel.app.data.ScriptItem?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The index comes from the list's items count, so it must stay in range of this same list.
     */
    @Composable override fun invoke(p1: LazyItemScope, p2: Int) {
        val item = items[p2]
        // Stores the item itself, so later reads see this object, not a re-lookup by name.
        PickRow(item.name, "${item.blocks.size} блок(ів)", onClick = { scriptState.value = item })
    }
}
