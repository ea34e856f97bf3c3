/*
 * Fixed row for scripts that belong to no group. The empty string serves as the group id both when
 * counting through vm.scriptsOf and as the value written to groupIdState.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import systems.ellavel.app.ui.ScriptsViewModel

/** The "Без групи" LazyItemScope item. */
internal class ScriptsPickerSheetUngroupedItem(
    private val vm: ScriptsViewModel,
    private val groupIdState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) {
        PickRow(
            "Без групи",
            "${vm.scriptsOf("").size} скрипт(ів)",
            onClick = { groupIdState.value = "" })
    }
}
