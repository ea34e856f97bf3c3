package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** The "📋 Весь скрипт" [PickRow] LazyItemScope item. */
internal class ScriptsPickerSheetScriptsPickerSheetClosure1x1x2x1x1(
    private val onPick: (String) -> Unit,
    private val scriptState: androidx.compose.runtime.MutableState<systems.ellavel.app.data.ScriptItem?>,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Runs only while a script is selected; the click handler reads the state when tapped, not
     * when composed.
     */
    @Composable override fun invoke(p1: LazyItemScope) {
        PickRow("📋 Весь скрипт", "усі блоки разом") {
            // Throws if the selection was cleared before the tap, since the non-null assertion has
            // no fallback.
            onPick(wholeScriptText(scriptState.value!!))
        }
    }
}
