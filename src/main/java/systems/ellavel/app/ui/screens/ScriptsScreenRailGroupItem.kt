/*
 * Looks up groups[index] and wraps it in a clickable card whose action is a
 * ScriptsScreenRailGroupSelectAction. The row is drawn as selected when the model's
 * selectedGroupId equals the group's id.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.ui.ScriptsViewModel
import systems.ellavel.app.ui.components.EllavelCard

/** One group of the rail; a tap selects it. */
@Composable
internal fun ScriptsScreenRailGroupItem(groups: List<ScriptGroup>, model: ScriptsViewModel, index: Int) {
    val group = groups[index]
    EllavelCard(Modifier.fillMaxWidth().clickable(onClick = ScriptsScreenRailGroupSelectAction(model, group))) {
        // A new row object is built and invoked at once on every composition.
        ScriptsScreenRailGroupRow(group, model.selectedGroupId == group.id, model)()
    }
}
