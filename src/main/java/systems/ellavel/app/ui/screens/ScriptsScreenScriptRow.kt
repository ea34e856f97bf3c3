/*
 * Renders one script as a swipeable card: it picks the script by index, hands its delete and open
 * actions to SwipeToDeleteRow, and shows a colour dot, the name and the number of blocks.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.ScriptItem
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens

/** One script of the selected group: a tap opens it, a swipe offers its deletion. */
@Composable
internal fun ScriptsScreenScriptRow(
    list: List<ScriptItem>,
    onScriptClick: (ScriptItem) -> Unit,
    pendingDelete: MutableState<ScriptItem?>,
    index: Int,
) {
    // The index must lie within list, otherwise the lookup throws IndexOutOfBoundsException.
    val script = list[index]
    // The delete action receives the caller's pendingDelete state and the open action the caller's
    // onScriptClick, each bound to this script.
    SwipeToDeleteRow(
        onDelete = ScriptDeleteAction(script, pendingDelete),
        onSettle = ScriptOpenAction(onScriptClick, script),
    ) {
        EllavelCard(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(Dimens.md), verticalAlignment = Alignment.CenterVertically) {
                // A 10 dp round dot filled with the colour scriptHexColor derives from
                // script.color.
                Box(Modifier.size(10.dp).background(scriptHexColor(script.color), CircleShape))
                // weight(1f) lets the text column take all the width the dot leaves.
                Column(Modifier.weight(1f).padding(start = Dimens.md)) {
                    Text(script.name, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                    // The second line counts the script's blocks; a script with 3 blocks shows "3
                    // блок(ів)".
                    Text("${script.blocks.size} блок(ів)", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
