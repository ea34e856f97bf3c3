/*
 * Uses model.orphanGroupId as the id of the scripts that belong to no group. The same id is used
 * to select the row on tap, to test whether the row is selected, and to count its scripts.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import systems.ellavel.app.ui.ScriptsViewModel
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens

/** The rail's "Без групи" row: scripts that belong to no group. */
@Composable
internal fun ScriptsScreenRailUngroupedItem(model: ScriptsViewModel) {
    // Unlike the group rows, this click lambda is inline instead of a
    // ScriptsScreenRailGroupSelectAction.
    EllavelCard(Modifier.fillMaxWidth().clickable { model.selectedGroupId = model.orphanGroupId }) {
        Row(Modifier.padding(Dimens.md)) {
            Text(
                "Без групи",
                modifier = Modifier.weight(1f),
                color = if (model.selectedGroupId == model.orphanGroupId) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The number of scripts that model.scriptsOf returns for orphanGroupId is recomputed
            // on every composition. The label's weight pushes it to the right edge.
            Text(model.scriptsOf(model.orphanGroupId).size.toString(), style = MaterialTheme.typography.labelMedium)
        }
    }
}
