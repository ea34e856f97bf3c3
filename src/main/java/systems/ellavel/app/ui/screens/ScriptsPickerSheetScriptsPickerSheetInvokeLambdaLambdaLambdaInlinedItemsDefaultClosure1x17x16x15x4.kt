package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import systems.ellavel.app.ui.ScriptsViewModel

/**
 * Item content of the groups LazyColumn loop; picking a row selects that group.
 */
class ScriptsPickerSheetScriptsPickerSheetInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure1x17x16x15x4(
    private val items: List<systems.ellavel.app.data.ScriptGroup>,
    private val vm: ScriptsViewModel,
    private val groupIdState: androidx.compose.runtime.MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Counts are fetched on each composition, so each row asks the view model separately.
     */
    @Composable override fun invoke(p1: LazyItemScope, p2: Int) {
        val g = items[p2]
        PickRow(
            g.name, "${vm.scriptsOf(g.id).size} скрипт(ів)",
            onClick = { groupIdState.value = g.id })
    }
}
