/*
 * The form edits holders owned by the caller: name, nameError, groupId, confirmDelete and the
 * blocks list. Saving checks the name, drops empty block drafts, renumbers the remaining ones, and
 * hands everything to onSave. Delete only raises confirmDelete. The colour is passed through
 * unchanged, and the form has no control for it.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import systems.ellavel.app.data.ScriptBlockInput
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.data.ScriptItem
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

/** Content of the sheet form for creating or editing a script. */
internal class ScriptsScreenScriptFormSheetContent(
    private val script: ScriptItem?,
    private val blocks: SnapshotStateList<BlockDraft>,
    private val saving: Boolean,
    private val onSave: (id: String, groupId: String, name: String, color: String, inputs: List<ScriptBlockInput>) -> Unit,
    private val color: String,
    private val onDelete: (() -> Unit)?,
    private val name: MutableState<String>,
    private val nameError: MutableState<Boolean>,
    private val groups: List<ScriptGroup>,
    // The group the script should belong to; "" = Ungrouped.
    private val groupId: MutableState<String>,
    private val confirmDelete: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Vertical scroll keeps long block lists reachable inside the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.lg)
                .padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // A null script means create mode; it picks the title and leads to the empty id sent
            // to onSave.
            Text(
                if (script == null) "Новий скрипт" else "Редагувати скрипт",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it; nameError.value = false },
                label = { Text("Назва") },
                singleLine = true,
                isError = nameError.value,
                modifier = Modifier.fillMaxWidth(),
            )
            if (nameError.value) {
                Text(
                    "Вкажіть назву",
                    style = MaterialTheme.typography.labelSmall,
                    color = EllavelCoral,
                )
            }

            Text("Група", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Horizontal scroll keeps many group chips on one line.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // The ungrouped chip always comes first, before the groups in list order.
                EllavelChip(
                    selected = groupId.value == "",
                    onClick = { groupId.value = "" },
                    label = { Text("Без групи", maxLines = 1) },
                )
                // One chip per group, selected when its id equals groupId. If groupId is not empty
                // and matches no group, none of these chips looks selected.
                groups.forEach { g ->
                    EllavelChip(
                        selected = groupId.value == g.id,
                        onClick = { groupId.value = g.id },
                        label = { ScriptFormGroupChipLabel(g)() },
                    )
                }
            }

            Row(
                Modifier.fillMaxWidth().padding(top = Dimens.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 pushes the add button to the end of the header row.
                Text(
                    "Блоки",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // Appends an empty draft. It stays in the list but is dropped at save unless its
                // title or text gets filled.
                TextButton(onClick = { blocks += BlockDraft("", "", "") }) {
                    Symbol(MaterialSymbols.Add, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("блок")
                }
            }
            // Each card gives ScriptFormBlockRow the draft, its position and the whole blocks
            // list; rows are addressed by position, with no key.
            blocks.forEachIndexed { index, draft ->
                EllavelCard(modifier = Modifier.fillMaxWidth()) { ScriptFormBlockRow(draft, index, blocks)() }
            }

            // A blank name aborts the save and shows the error. Otherwise, drafts whose title and
            // text are both blank are removed, and the remaining ones are renumbered from 0 in
            // list order; for example, drafts A, empty, B become orders 0 and 1. Titles and texts
            // are trimmed, and each draft's id is carried into its ScriptBlockInput. The button is
            // disabled while saving.
            EllavelButton(
                onClick = {
                    if (name.value.isBlank()) {
                        nameError.value = true
                        return@EllavelButton
                    }
                    val cleanBlocks = blocks
                        .filter { it.title.isNotBlank() || it.text.isNotBlank() }
                        .mapIndexed { i, b ->
                            ScriptBlockInput(b.title.trim(), b.text.trim(), i, b.id)
                        }
                    onSave(script?.id ?: "", groupId.value, name.value.trim(), color, cleanBlocks)
                },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
                enabled = !saving,
            ) { with(ScriptFormSaveButtonLabel(saving)) { invoke() } }
            // The delete button appears only when onDelete is non-null, and tapping it only sets
            // confirmDelete; onDelete is never called from this class.
            if (onDelete != null) {
                TextButton(onClick = { confirmDelete.value = true }, modifier = Modifier.fillMaxWidth()) {
                    Symbol(MaterialSymbols.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Видалити скрипт", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
