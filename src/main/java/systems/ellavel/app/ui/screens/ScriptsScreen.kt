/*
 * Draws the scripts screen: a pull-to-refresh box around the main body, plus bottom-sheet forms
 * for creating and editing groups and scripts. Four remembered state holders decide which sheet is
 * open. The holders themselves, not their values, go to the body, so taps there open a sheet by
 * writing the same state these sheets read. Chips and the rail list the model's groups, plus an
 * ungrouped entry with id "" when `model.hasOrphans` is true. `ScriptsArea` shows the selected
 * group's scripts. Deletes from the list and from both forms go through a confirmation dialog
 * before the model is called.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.ScriptBlockInput
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.data.ScriptItem
import systems.ellavel.app.ui.ScriptsViewModel
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

/**
 * A blank string falls back to the same default hex the form sheets use. Any parse failure returns
 * `EllavelCoral` instead of throwing, so "#00FF00" parses as given while "xyz" yields
 * `EllavelCoral`.
 */
fun scriptHexColor(s: String): Color = try {
    Color(android.graphics.Color.parseColor(s.ifBlank { "#F76857" }))
} catch (_: Throwable) {
    EllavelCoral
}

/**
 * Fixes the delete icon, the `EllavelCoral` colour and the "Видалити" label, and passes
 * `onDelete`, `onSettle` and `content` through unchanged.
 */
@Composable
internal fun SwipeToDeleteRow(onDelete: () -> Unit, onSettle: () -> Unit, content: @Composable () -> Unit) =
    SwipeActionRow(Icons.Filled.Delete, EllavelCoral, "Видалити", onDelete, onSettle, content)

/** Адаптивний екран «Скрипти». */
@Composable
fun ScriptsScreen(model: ScriptsViewModel = viewModel()) {
    // A 600dp width threshold picks the layout passed to the body: a 411dp phone gives false, an
    // 840dp tablet gives true.
    val wide = LocalConfiguration.current.screenWidthDp >= 600
    // Each flag is remembered as a `MutableState` object so the same instance can be handed to
    // `ScriptsScreenBody`. The delegated `var` below it reads and writes that same object.
    val editingGroupState = remember { mutableStateOf<ScriptGroup?>(null) }
    var editingGroup by editingGroupState
    val editingItemState = remember { mutableStateOf<ScriptItem?>(null) }
    var editingItem by editingItemState
    val showGroupSheetState = remember { mutableStateOf(false) }
    var showGroupSheet by showGroupSheetState
    val showScriptSheetState = remember { mutableStateOf(false) }
    var showScriptSheet by showScriptSheetState

    // The spinner follows `model.refreshing`, so it stays visible until the model clears that flag
    // after `pullRefresh`.
    PullToRefreshBox(
        isRefreshing = model.refreshing,
        onRefresh = { model.pullRefresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        ScriptsScreenBody(
            model,
            wide,
            showGroupSheetState,
            showScriptSheetState,
            editingGroupState,
            editingItemState,
        )
    }

    // Листи форм — спільні для обох компоновок.
    if (showGroupSheet) {
        // Create mode passes `group = null` and calls `saveGroup` with an empty id, ignoring the
        // id the sheet reports. The sheet closes only when the callback reports true, so a failed
        // save keeps the typed name on screen.
        GroupFormSheet(
            group = null,
            saving = model.saving,
            onSave = { _, n, c -> model.saveGroup("", n, c) { if (it) showGroupSheet = false } },
            onDelete = null,
            onDismiss = { showGroupSheet = false },
        )
    }
    // A non-null `editingGroup` opens the same sheet in edit mode with delete enabled. The delete
    // completion clears `editingGroup` without checking any result, while save closes only on
    // success.
    editingGroup?.let { g ->
        GroupFormSheet(
            group = g,
            saving = model.saving,
            onSave = { id, n, c -> model.saveGroup(id, n, c) { if (it) editingGroup = null } },
            onDelete = { mode -> model.deleteGroup(g.id, mode) { editingGroup = null } },
            onDismiss = { editingGroup = null },
        )
    }
    // A new script is preselected into the currently selected group, or into "" when nothing is
    // selected.
    if (showScriptSheet) {
        ScriptFormSheet(
            item = null,
            groups = model.groups,
            selectedGroupId = model.selectedGroupId ?: "",
            saving = model.saving,
            onSave = { id, gid, n, c, b -> model.saveScript(id, gid, n, c, b) { if (it) showScriptSheet = false } },
            onDelete = null,
            onDismiss = { showScriptSheet = false },
        )
    }
    // Edit mode seeds the group picker from the script's own `group_id` rather than from the
    // current selection.
    editingItem?.let { s ->
        ScriptFormSheet(
            item = s,
            groups = model.groups,
            selectedGroupId = s.group_id,
            saving = model.saving,
            onSave = { id, gid, n, c, b -> model.saveScript(id, gid, n, c, b) { if (it) editingItem = null } },
            onDelete = { model.deleteScript(s.id) { editingItem = null } },
            onDismiss = { editingItem = null },
        )
    }
}

/** Горизонтальні чіпи груп + варіант «Без групи». */
@Composable
internal fun GroupChips(model: ScriptsViewModel) {
    // Horizontal scrolling lets any number of chips fit in one row without wrapping.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(bottom = Dimens.sm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // A chip counts as selected by id equality, so at most one group chip is highlighted
        // unless ids repeat.
        for (g in model.groups) {
            EllavelChip(
                selected = model.selectedGroupId == g.id,
                onClick = { model.selectedGroupId = g.id },
                label = { Text(g.name) },
            )
        }
        // The ungrouped chip uses "" as its id. That differs from null, which means no selection
        // at all, so `ScriptFormSheet` and `scriptsOf` can tell the two cases apart.
        if (model.hasOrphans) {
            EllavelChip(
                selected = model.selectedGroupId == "",
                onClick = { model.selectedGroupId = "" },
                label = { Text("Без групи") },
            )
        }
    }
}

/** Рейл груп: вертикальний список. */
@Composable
internal fun GroupsRail(model: ScriptsViewModel, onGroupClick: (ScriptGroup) -> Unit) {
    // Rail rows are indexed without keys, unlike the scripts list.
    LazyColumn(
        contentPadding = PaddingValues(bottom = Dimens.xl),
        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
    ) {
        // `groups` is read once per composition, so every row in this pass indexes the same list.
        val groups = model.groups
        items(groups.size) { index ->
            ScriptsScreenRailGroupItem(groups, model, index)
        }
        // The ungrouped entry is appended after all groups and only exists while orphans are
        // present.
        if (model.hasOrphans) {
            item {
                ScriptsScreenRailUngroupedItem(model)
            }
        }
    }
}

/** Область вибраної групи: заголовок, кнопка редагування групи, список скриптів. */
@Composable
internal fun ScriptsArea(
    vm: ScriptsViewModel,
    wide: Boolean,
    onScriptClick: (ScriptItem) -> Unit,
    onEditGroup: (ScriptGroup) -> Unit,
) {
    // `gid` may be null, "" or a group id.
    val gid = vm.selectedGroupId
    val group = vm.groups.firstOrNull { it.id == gid }
    // `group` is null when no group matches `gid`, which hides the edit button, while the title
    // still comes from `groupName`.
    val list = vm.scriptsOf(gid)
    // Підтвердження видалення скрипта (деструктивне).
    val pendingDeleteState = remember { mutableStateOf<ScriptItem?>(null) }
    var pendingDelete by pendingDeleteState

    Column(modifier = Modifier.fillMaxSize()) {
        // Заголовок + редагування групи.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                vm.groupName(gid),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f),
            )
            if (group != null) {
                // Редагування обраної групи.
                TextButton(
                    onClick = { onEditGroup(group) },
                    content = { Text("⚙", color = MaterialTheme.colorScheme.primary) },
                )
            }
        }

        // An empty result shows a placeholder instead of an empty lazy list.
        if (list.isEmpty()) {
            EmptyView("Немає скриптів у групі")
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = Dimens.xl),
                verticalArrangement = Arrangement.spacedBy(Dimens.sm),
            ) {
                // Keying rows by script id keeps per-row state, such as swipe offset, attached to
                // the right script when items move. Duplicate ids in one list make `LazyColumn`
                // throw.
                items(list.size, key = { list[it].id }) { index ->
                    ScriptsScreenScriptRow(
                        list,
                        onScriptClick,
                        pendingDeleteState,
                        index,
                    )
                }
            }
        }
    }

    // Confirm calls `deleteScript` with a no-op callback and clears `pendingDelete` at once, so
    // the dialog closes without waiting for the result.
    pendingDelete?.let { s ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("Видалити скрипт?") },
            text = { Text("«${s.name}» буде видалено.") },
            confirmButton = {
                TextButton(onClick = { vm.deleteScript(s.id) {}; pendingDelete = null }, content = { Text("Видалити") })
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }, content = { Text("Скасувати") }) },
        )
    }
}

// ── Листи форм ──

/** Лист створення/редагування групи. [onDelete] != null — показати видалення з вибором режиму. */
@Composable
private fun GroupFormSheet(
    group: ScriptGroup?,
    saving: Boolean,
    onSave: (String, String, String) -> Unit,
    onDelete: ((String) -> Unit)?,
    onDismiss: () -> Unit,
) {
    // The name field is seeded from `group` only on first composition; later changes to `group` do
    // not reset it.
    val nameState = remember { mutableStateOf(group?.name ?: "") }
    // The colour is not edited here; the existing value, or the default hex for a new group, is
    // passed to the content as is.
    val color = group?.color ?: "#F76857"
    val submittedState = remember { mutableStateOf(false) }
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState

    // `skipPartiallyExpanded` opens the sheet fully expanded, so the whole form is visible at
    // once.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // The content helper returns a lambda that is invoked with the sheet's `ColumnScope` as
        // `this`.
        ScriptsScreenGroupFormSheetContent(group, saving, onSave, color, onDelete, nameState, submittedState, confirmDeleteState)(this)
    }

    // The content raises `confirmDelete`; the dialog only appears in edit mode, where `onDelete`
    // is non-null. The confirm button passes "orphan" and the dismiss button passes
    // "with_scripts", each clearing the flag first.
    if (confirmDelete && onDelete != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Як видалити групу?") },
            text = { Text("Скрипти лишаться без групи або видаляться разом із групою.") },
            confirmButton = { TextButton(onClick = { confirmDelete = false; onDelete("orphan") }, content = { Text("Без групи") }) },
            dismissButton = { TextButton(onClick = { confirmDelete = false; onDelete("with_scripts") }, content = { Text("З видаленням скриптів") }) },
        )
    }
}

/** Лист створення/редагування скрипта: назва, група, список блоків. */
@Composable
private fun ScriptFormSheet(
    item: ScriptItem?,
    groups: List<ScriptGroup>,
    selectedGroupId: String,
    saving: Boolean,
    onSave: (String, String, String, String, List<ScriptBlockInput>) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val nameState = remember { mutableStateOf(item?.name ?: "") }
    // The picker starts at the script's group or the caller's preselection, and only this state
    // changes when the user picks another group.
    val groupIdState = remember { mutableStateOf(item?.group_id ?: selectedGroupId) }
    val color = item?.color ?: "#F76857"
    val submittedState = remember { mutableStateOf(false) }
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState
    // Blocks are sorted by `order` and mapped to drafts that drop `order`, so list position
    // carries the order: stored orders 2, 0, 1 become drafts in order 0, 1, 2. A snapshot list
    // lets edits to the drafts recompose the sheet.
    val drafts = remember {
        mutableStateListOf<BlockDraft>().apply {
            addAll(item?.blocks?.sortedBy { it.order }?.map { BlockDraft(it.id, it.title, it.text) } ?: emptyList())
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        ScriptsScreenScriptFormSheetContent(
            item,
            drafts,
            saving,
            onSave,
            color,
            onDelete,
            nameState,
            submittedState,
            groups,
            groupIdState,
            confirmDeleteState,
        )(this)
    }

    // Same two-step delete as the group sheet, but with a single mode: confirm calls `onDelete()`,
    // and cancel only lowers the flag.
    if (confirmDelete && onDelete != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Видалити скрипт?") },
            text = null,
            confirmButton = { TextButton(onClick = { confirmDelete = false; onDelete() }, content = { Text("Видалити") }) },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = { Text("Скасувати") }) },
        )
    }
}
