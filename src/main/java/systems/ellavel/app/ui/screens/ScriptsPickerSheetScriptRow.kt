/*
 * Shows a script's name with its block count; a click stores the whole ScriptItem in scriptState,
 * not just its id.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.ScriptItem

/**
 * Item content of the scripts [androidx.compose.foundation.lazy.LazyListScope.items] loop;
 * picking a row selects that script.
 */
class ScriptsPickerSheetScriptRow(
    private val items: List<ScriptItem>,
    private val scriptState: MutableState<ScriptItem?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The subtitle counts every entry in item.blocks.
        PickRow(item.name, "${item.blocks.size} блок(ів)", onClick = { scriptState.value = item })
    }
}
