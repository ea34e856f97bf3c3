/*
 * Each row shows the group name and a script count from vm.scriptsOf, and a click writes the
 * group's id into groupIdState.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.ui.ScriptsViewModel

/**
 * Item content of the groups LazyColumn loop; picking a row selects that group.
 */
class ScriptsPickerSheetGroupRow(
    private val items: List<ScriptGroup>,
    private val vm: ScriptsViewModel,
    private val groupIdState: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        val g = items[index]
        // Unlike the block rows, this onClick lambda is not remembered, and the count is
        // recomputed on every composition.
        PickRow(
            g.name, "${vm.scriptsOf(g.id).size} скрипт(ів)",
            onClick = { groupIdState.value = g.id })
    }
}
