/*
 * Draws a group from three inputs fixed at construction: the group, a selected flag computed by
 * the caller, and the view model, which is queried for the script count. Selection is decided
 * outside; this class only colours the name by it.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.ui.ScriptsViewModel
import systems.ellavel.app.ui.theme.Dimens

// One rail row: colour strip, group name and the number of scripts in it.
internal class ScriptsScreenRailGroupRow(
    private val group: ScriptGroup,
    private val selected: Boolean,
    private val model: ScriptsViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // IntrinsicSize.Min gives the row a bounded height, so the strip's fillMaxHeight matches
        // the row rather than the parent.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.width(4.dp).fillMaxHeight().height(40.dp).background(color = scriptHexColor(group.color)),
            )
            // Weight 1 gives the name all the width left after the strip and the count, which
            // pushes the count to the end of the row.
            Text(
                text = group.name,
                modifier = Modifier.weight(1f).padding(Dimens.md),
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The count is recomputed through model.scriptsOf on every composition.
            Text(
                text = model.scriptsOf(group.id).size.toString(),
                modifier = Modifier.padding(end = Dimens.md),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
