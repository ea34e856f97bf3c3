package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import systems.ellavel.app.ui.ScriptsViewModel

/** The "Без групи" LazyItemScope item. */
internal class ScriptsPickerSheetScriptsPickerSheetClosure1x1x4x1x2(
    private val vm: ScriptsViewModel,
    private val groupIdState: androidx.compose.runtime.MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(p1: LazyItemScope) {
        // The empty string stands for scripts with no group, so the count uses the same value that
        // the click stores.
        PickRow(
            "Без групи",
            "${vm.scriptsOf("").size} скрипт(ів)",
            onClick = { groupIdState.value = "" })
    }
}
