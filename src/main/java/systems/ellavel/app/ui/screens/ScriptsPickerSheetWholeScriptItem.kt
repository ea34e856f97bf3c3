/*
 * Fixed row that builds one text from the selected script with wholeScriptText and sends it to
 * onPick.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.ScriptItem

/** The "📋 Весь скрипт" [PickRow] LazyItemScope item. */
internal class ScriptsPickerSheetWholeScriptItem(
    private val onPick: (String) -> Unit,
    private val scriptState: MutableState<ScriptItem?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) {
        PickRow("📋 Весь скрипт", "усі блоки разом") {
            // scriptState must hold a script when this row is tapped, because a null value makes
            // !! throw NullPointerException.
            onPick(wholeScriptText(scriptState.value!!))
        }
    }
}
