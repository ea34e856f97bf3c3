/*
 * Lets the user drill from script groups to scripts to blocks inside a modal bottom sheet and
 * passes the chosen text to a callback. The current level lives in two remembered values, groupId
 * and script, and the back button clears the deeper one first. Lists, names and the loading and
 * error status come from ScriptsViewModel, and loading or error hide every level. insertAtCursor
 * stands apart from the sheet and lets a caller splice picked text into a text field value.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.ScriptItem
import systems.ellavel.app.ui.ScriptsViewModel
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens

/** Replaces the current selection of [tfv] with [insert] and puts the caret right after it. */
fun insertAtCursor(tfv: TextFieldValue, insert: String): TextFieldValue {
    // min and max put a reversed selection in order, and the clamp keeps substring from throwing
    // when the selection lies past the text. For example, "abcd" with selection 3..1 gives start 1
    // and end 3, so inserting "X" yields "aXd" with the caret at 2.
    val start = tfv.selection.min.coerceIn(0, tfv.text.length)
    val end = tfv.selection.max.coerceIn(0, tfv.text.length)
    val text = tfv.text.substring(0, start) + insert + tfv.text.substring(end)
    // The caret collapses to a single position. An empty insert only deletes the selection and
    // leaves the caret at start.
    val caret = start + insert.length
    return TextFieldValue(text, TextRange(caret))
}

/** All non-blank blocks of [s] in their order, separated by a blank line. */
internal fun wholeScriptText(s: ScriptItem): String =
    s.blocks.sortedBy { it.order }.map { it.text }.filter { it.isNotBlank() }.joinToString("\n\n")

/**
 * Bottom-sheet picker for a script: group list → scripts → blocks. Picking a **block** emits
 * just that block's text; picking a **whole script** emits every non-blank block joined by a
 * blank line. The chosen text goes to [onPick].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScriptsPickerSheet(
    onPick: (text: String) -> Unit,
    onDismiss: () -> Unit,
    model: ScriptsViewModel = viewModel(),
) {
    // These values live only as long as this composition, so reopening the sheet starts at the
    // group list. Picking a script keeps groupId set, which is what lets back return to that
    // group's scripts.
    var groupId by remember { mutableStateOf<String?>(null) }
    var script by remember { mutableStateOf<ScriptItem?>(null) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // title row, with a back button below the top level
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (groupId != null || script != null) {
                    // Clearing script first returns to the same group's script list, and only a
                    // second tap clears the group and goes back to the top level.
                    IconButton(onClick = { if (script != null) script = null else groupId = null }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                }
                Text(
                    text = when {
                        // The !! is needed because a delegated var cannot be smart-cast after the
                        // null check above.
                        script != null -> script!!.name
                        groupId != null -> model.groupName(groupId)
                        else -> "Скрипти"
                    },
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }

            when {
                // Loading and error are checked before the navigation state, so an open group or
                // script is not drawn while the model has nothing to show.
                model.loading -> LoadingView()
                model.error != null -> EmptyView(model.error!!)
                script != null -> {
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                        modifier = Modifier.heightIn(max = 460.dp),
                    ) {
                        // The subtitle counts every block, blank ones included, while
                        // wholeScriptText drops blank blocks. The count can therefore be higher
                        // than the number of blocks that are emitted.
                        item { PickRow(title = "Весь скрипт", subtitle = "${script!!.blocks.size} блоків") { onPick(wholeScriptText(script!!)) } }
                        // An untitled block is labelled from its zero-based order, so order 0
                        // shows as "Блок 1". The subtitle previews at most the first 80
                        // characters.
                        items(script!!.blocks.sortedBy { it.order }) { block -> PickRow(title = block.title.ifBlank { "Блок ${block.order + 1}" }, subtitle = block.text.take(80)) { onPick(block.text) } }
                    }
                }
                groupId != null -> {
                    val scripts = model.scriptsOf(groupId)
                    if (scripts.isEmpty()) EmptyView("Немає скриптів") else LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                        modifier = Modifier.heightIn(max = 460.dp),
                    ) {
                        items(scripts) { s -> PickRow(title = s.name, subtitle = "${s.blocks.size} блоків") { script = s } }
                    }
                }
                else -> {
                    // The empty message appears only when there are no groups and no orphan
                    // scripts. Orphans alone still get a list holding just the "Без групи" row.
                    if (model.groups.isEmpty() && !model.hasOrphans) EmptyView("Скриптів ще немає") else LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                        modifier = Modifier.heightIn(max = 460.dp),
                    ) {
                        items(model.groups) { g -> PickRow(title = g.name, subtitle = "${model.scriptsOf(g.id).size} скриптів") { groupId = g.id } }
                        // The orphan row reuses the group level by storing model.orphanGroupId as
                        // groupId. The group branch then lists its scripts through scriptsOf, like
                        // any other group.
                        if (model.hasOrphans) item { PickRow(title = "Без групи", subtitle = "") { groupId = model.orphanGroupId } }
                    }
                }
            }
        }
    }
}

/**
 * The whole card is the click target. A blank subtitle, as passed by the orphan row, leaves out
 * the second line.
 */
@Composable
internal fun PickRow(title: String, subtitle: String, onClick: () -> Unit) {
    EllavelCard(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.lg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            if (subtitle.isNotBlank()) Text(subtitle, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
