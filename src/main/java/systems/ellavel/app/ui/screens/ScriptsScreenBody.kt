/*
 * Shows one of three things depending on the view model's loading, error and data: a loading view,
 * a full-screen error, or the main content. The main content only writes to the four MutableState
 * holders passed in, which raise the group and script sheets or set the item being edited.
 * Depending on wide, it places the groups beside the scripts as a rail or above them as chips.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.data.ScriptItem
import systems.ellavel.app.ui.ScriptsViewModel
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.theme.Dimens

/** Body of the scripts screen: add buttons, then the groups (rail when wide, chips otherwise) and the scripts. */
@Composable
internal fun ScriptsScreenBody(
    model: ScriptsViewModel,
    wide: Boolean,
    showGroupSheet: MutableState<Boolean>,
    showScriptSheet: MutableState<Boolean>,
    editingGroup: MutableState<ScriptGroup?>,
    editingItem: MutableState<ScriptItem?>,
) {
    // error is copied into a local val so that it can be smart-cast to non-null for ErrorView.
    val error = model.error
    when {
        model.loading -> LoadingView()
        // The error screen replaces the content only when no groups and no scripts are loaded.
        // When some data is present, the error is not shown here.
        error != null && model.groups.isEmpty() && model.scripts.isEmpty() -> ErrorView(error) { model.refresh() }
        else -> Column(Modifier.fillMaxSize().padding(Dimens.lg)) {
            Row(Modifier.padding(bottom = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                EllavelOutlinedButton(onClick = { showGroupSheet.value = true }) { Text("+ Група") }
                EllavelButton(onClick = { showScriptSheet.value = true }) { Text("+ Скрипт") }
            }
            // The ScriptsArea call is wrapped in a composable lambda so that both layout branches
            // can place the same call.
            val area = @Composable {
                ScriptsArea(model, wide, onScriptClick = { editingItem.value = it }, onEditGroup = { editingGroup.value = it })
            }
            if (wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.lg)) {
                    // The rail has a fixed width of 240 dp, and the scripts box takes the
                    // remaining width through weight(1f).
                    Box(Modifier.width(240.dp)) { GroupsRail(model) { editingGroup.value = it } }
                    Box(Modifier.weight(1f)) { area() }
                }
            } else {
                GroupChips(model)
                area()
            }
        }
    }
}
