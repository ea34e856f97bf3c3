/*
 * Shows the task list screen backed by TasksViewModel: a header with an add button, KPI counts,
 * two rows of filter chips, then a grid of task cards chosen by model.state. Tapping the add
 * button or a card puts a TaskItem into the local formItem state, and that opens TaskFormSheet.
 * Saving closes the sheet only when the model's callback reports success, while deleting closes it
 * as soon as the callback fires. Priorities map to three bands through the shared thresholds 3 and
 * 6, and status strings map to labels and colours with a to-do fallback for unknown values.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.data.TaskSaveRequest
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.TasksViewModel
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.KpiStrip
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

internal val TASK_STATUSES = listOf("todo", "in_work", "done", "cancel")

internal fun taskStatusLabel(s: String) = when (s) {
    "in_work" -> "В роботі"
    "done" -> "Готово"
    "cancel" -> "Скасовано"
    else -> "To-do"
}

private fun taskStatusColor(s: String) = when (s) {
    "in_work" -> EllavelPurple
    "done" -> EllavelGreen
    "cancel" -> EllavelTextDim
    else -> EllavelWarn
}

// Смуга пріоритету: low (≤ 3), medium (≤ 6), high (решта).
internal fun prioBandColor(p: Int) = if (p <= 3) EllavelGreen else if (p <= 6) EllavelWarn else EllavelCoral

/**
 * Uses the same thresholds as prioBandColor, so the two must change together. For example 3 gives
 * "low", 4 gives "medium" and 7 gives "high", and zero or negative values give "low". The priority
 * chips below compare model.prioFilter against exactly these strings.
 */
internal fun prioBandStr(p: Int) = if (p <= 3) "low" else if (p <= 6) "medium" else "high"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(model: TasksViewModel = viewModel()) {
    // Null means no sheet is shown. A non-null value opens TaskFormSheet, either for a new item
    // from the add button or for an existing card that was tapped.
    var formItem by remember { mutableStateOf<TaskItem?>(null) }

    // The refresh indicator follows model.refreshing, and pulling calls pullRefresh, which is a
    // separate call from the refresh used by the retry button.
    PullToRefreshBox(
        isRefreshing = model.refreshing,
        onRefresh = { model.pullRefresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.lg, bottom = Dimens.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Задачі",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.weight(1f),
                )
                // Opens the form with a default TaskItem(). The delete action is passed to the
                // sheet only when that item's id is not blank.
                IconButton(onClick = { formItem = TaskItem() }) {
                    Icon(Icons.Outlined.Add, contentDescription = "Нова задача")
                }
            }

            // Each triple holds a label, the count rendered as a string, and its accent colour.
            KpiStrip(
                listOf(
                    Triple("Всього", "${model.totalCount}", EllavelBlue),
                    Triple("В роботі", "${model.inWorkCount}", EllavelPurple),
                    Triple("Виконано", "${model.doneCount}", EllavelGreen),
                    Triple("Прострочено", "${model.overdueCount}", EllavelCoral),
                ),
                modifier = Modifier.padding(bottom = Dimens.sm),
            )

            // These two chips act as one switch over the single showDone boolean. Each onClick
            // toggles only when the model is not already in that chip's state, so tapping the chip
            // that is already selected does nothing.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.sm),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
            ) {
                // The label content comes from invoking the composable lambda returned by
                // TasksScreenActiveChipLabel(model).
                EllavelChip(
                    selected = !model.showDone,
                    onClick = { if (model.showDone) model.toggleShowDone() },
                    label = { TasksScreenActiveChipLabel(model)() },
                )
                EllavelChip(
                    selected = model.showDone,
                    onClick = { if (!model.showDone) model.toggleShowDone() },
                    label = { Text("Показати виконані") },
                )
            }

            // This row scrolls horizontally so the four chips fit on narrow screens. Tapping the
            // band chip that is already selected passes null, which clears the filter exactly like
            // the "Усі" chip.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.sm).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
            ) {
                EllavelChip(
                    selected = model.prioFilter == null,
                    onClick = { model.selectPrioFilter(null) },
                    label = { Text("Усі") },
                )
                EllavelChip(
                    selected = model.prioFilter == "high",
                    onClick = { model.selectPrioFilter(if (model.prioFilter == "high") null else "high") },
                    label = { Text("Високий") },
                )
                EllavelChip(
                    selected = model.prioFilter == "medium",
                    onClick = { model.selectPrioFilter(if (model.prioFilter == "medium") null else "medium") },
                    label = { Text("Середній") },
                )
                EllavelChip(
                    selected = model.prioFilter == "low",
                    onClick = { model.selectPrioFilter(if (model.prioFilter == "low") null else "low") },
                    label = { Text("Низький") },
                )
            }

            // The retry button on a failure calls model.refresh, not pullRefresh.
            when (val s = model.state) {
                is ListUi.Loading -> LoadingView()
                is ListUi.Failed -> ErrorView(message = s.message, onRetry = { model.refresh() })
                is ListUi.Ready -> {
                    // The empty message depends on the done filter, so an empty active list says
                    // there are no active tasks.
                    if (s.items.isEmpty()) {
                        EmptyView(
                            if (model.showDone) "Немає задач" else "Немає активних задач"
                        )
                    } else {
                        // Adaptive cells make every column at least 280dp wide, and the number of
                        // columns grows with the available width.
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(280.dp),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = Dimens.xl),
                            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                        ) {
                            // Items are keyed by id, so ids must be unique within s.items, because
                            // Compose lazy grids reject duplicate keys.
                            items(s.items, key = { it.id }) { item ->
                                TaskCard(
                                    item = item,
                                    onToggleStatus = { model.toggleStatus(item) },
                                    onPrio = { delta -> model.changePrio(item, delta) },
                                    onClick = { formItem = item },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheet is composed outside PullToRefreshBox and is shown while formItem is non-null. If a
    // save fails (ok is false), the sheet stays open with the values that were entered. onDelete
    // is null for an item with a blank id, so the form gets no delete action.
    formItem?.let { f ->
        TaskFormSheet(
            item = f,
            saving = model.saving,
            onDismiss = { formItem = null },
            onSave = { body -> model.save(body) { ok -> if (ok) formItem = null } },
            onDelete = if (f.id.isNotBlank()) {
                { model.delete(f.id) { formItem = null } }
            } else null,
        )
    }
}

/**
 * Draws one task as a card: a 4dp stripe in the priority band colour, a row with a status toggle,
 * title and status pill, an optional description, and a row with a priority badge, the due date
 * and up and down arrows. The arrows only report -1 or +1 through onPrio, so any limit on the
 * priority is left to the caller.
 */
@Composable
internal fun TaskCard(
    item: TaskItem,
    onToggleStatus: () -> Unit,
    onPrio: (Int) -> Unit,
    onClick: () -> Unit,
) {
    val isDone = item.status == "done"
    val prio = item.effectivePrio()
    val band = prioBandColor(prio)

    EllavelCard(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        // IntrinsicSize.Min gives the row the height of its content, which lets the stripe's
        // fillMaxHeight match the text column instead of stretching to the incoming height limit.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(band),
            )
            Column(
                modifier = Modifier
                    .padding(Dimens.lg)
                    .weight(1f),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon inside the toggle comes from the lambda returned by
                    // TasksScreenCardStatusIcon for the current done flag.
                    IconButton(
                        onClick = onToggleStatus,
                        modifier = Modifier.size(28.dp),
                        content = { TasksScreenCardStatusIcon(isDone)() },
                    )
                    // A blank title is replaced with a placeholder so the card never shows an
                    // empty heading.
                    Text(
                        item.title.ifBlank { "(без назви)" },
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = Dimens.sm),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The label and the colour are both derived from the same raw status string.
                    StatusPill(taskStatusLabel(item.status), taskStatusColor(item.status))
                }
                if (item.description.isNotBlank()) {
                    Text(
                        item.description,
                        modifier = Modifier.padding(top = Dimens.xs),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The badge background is the band colour at 15% alpha. RoundedCornerShape(50)
                    // is a percent value and gives a pill shape.
                    Surface(
                        color = band.copy(alpha = 0.15f),
                        shape = RoundedCornerShape(50),
                        content = { TasksScreenCardPrioBadge(prio, band)() },
                    )
                    // The due date is shown as the raw stored string, without any parsing or
                    // formatting.
                    if (item.due_date.isNotBlank()) {
                        Text(
                            "До: ${item.due_date}",
                            modifier = Modifier.padding(start = Dimens.md),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    IconButton(onClick = { onPrio(-1) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.KeyboardArrowDown, contentDescription = "Знизити пріоритет")
                    }
                    IconButton(
                        onClick = { onPrio(1) },
                        modifier = Modifier.size(32.dp),
                        content = { TasksScreenCardPrioUpIcon(band)() },
                    )
                }
            }
        }
    }
}

/**
 * Edits a task inside a modal bottom sheet. Each field is held in a MutableState that is passed to
 * TasksScreenTaskFormSheetContent, which reads and writes it. A delete confirmation dialog is
 * layered on top when confirmDelete is set. The remember calls have no keys, so the fields are
 * seeded from item only on first composition and are not reset if item changes while the sheet is
 * open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TaskFormSheet(
    item: TaskItem,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (TaskSaveRequest) -> Unit,
    onDelete: (() -> Unit)?,
) {
    val title = remember { mutableStateOf(item.title) }
    val description = remember { mutableStateOf(item.description) }
    val prio = remember { mutableStateOf(item.effectivePrio()) }
    val status = remember { mutableStateOf(item.status.ifBlank { "todo" }) }
    val dueDate = remember { mutableStateOf(item.due_date) }
    val titleError = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    // A null files list becomes an empty list, and filesTouched starts false.
    val files = remember { mutableStateOf(item.files ?: emptyList()) }
    val filesTouched = remember { mutableStateOf(false) }

    // Passing true skips the partially expanded state, so the sheet opens fully expanded.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(true),
        content = {
            TasksScreenTaskFormSheetContent(
                item, saving, onSave, onDelete, title, titleError, description, prio, status, dueDate,
                files, filesTouched, confirmDelete,
            )(this)
        },
    )

    // The confirm button clears the flag before calling onDelete. When onDelete is null,
    // confirming only closes the dialog.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            confirmButton = {
                TextButton(onClick = { confirmDelete.value = false; onDelete?.invoke() }) { Text("Видалити") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false }) { Text("Скасувати") }
            },
            title = { Text("Видалити задачу?") },
        )
    }
}
