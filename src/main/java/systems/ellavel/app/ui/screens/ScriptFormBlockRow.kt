/*
 * Renders an editor for one entry of a shared SnapshotStateList of BlockDraft values, located by
 * the position passed in at construction. The up and down buttons swap the entry with its
 * neighbour in place. The delete button removes the entry at that position. Both text fields write
 * edits straight into the BlockDraft object. The list is read only when a button fires, so index
 * must still match the block's current position at that moment.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import systems.ellavel.app.ui.theme.Dimens

/** Editor for one script block: move up/down and remove controls, then title and text fields. */
internal class ScriptFormBlockRow(
    private val block: BlockDraft,
    private val index: Int,
    private val blocks: SnapshotStateList<BlockDraft>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(Dimens.md),
            verticalArrangement = Arrangement.spacedBy(Dimens.xs),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shown numbering is one-based, so index 0 is labelled as block 1.
                Text(
                    "Блок ${index + 1}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                // Swaps with the previous entry; on the first block (index 0) the click does
                // nothing.
                IconButton(
                    onClick = {
                        if (index > 0) {
                            // The temporary copy is needed because the next assignment overwrites
                            // blocks[index] before its old value can reach index - 1.
                            val tmp = blocks[index]
                            blocks[index] = blocks[index - 1]
                            blocks[index - 1] = tmp
                        }
                    },
                    modifier = Modifier.size(32.dp),
                ) { Icon(Icons.Filled.ArrowUpward, contentDescription = "Вгору") }
                // Mirror of the up move: with three blocks, index 2 fails the check against size -
                // 1 = 2, so nothing is swapped.
                IconButton(
                    onClick = {
                        if (index < blocks.size - 1) {
                            val tmp = blocks[index]
                            blocks[index] = blocks[index + 1]
                            blocks[index + 1] = tmp
                        }
                    },
                    modifier = Modifier.size(32.dp),
                ) { Icon(Icons.Filled.ArrowDownward, contentDescription = "Вниз") }
                // Removal shifts every later entry down by one position.
                IconButton(
                    onClick = { blocks.removeAt(index) },
                    modifier = Modifier.size(32.dp),
                ) { Icon(Icons.Filled.Delete, contentDescription = "Видалити блок") }
            }
            // Each keystroke replaces block.title directly; singleLine keeps the title to one
            // line.
            OutlinedTextField(
                value = block.title,
                onValueChange = { block.title = it },
                label = { Text("Заголовок") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Without singleLine, this field accepts line breaks in the block's text.
            OutlinedTextField(
                value = block.text,
                onValueChange = { block.text = it },
                label = { Text("Репліка") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
