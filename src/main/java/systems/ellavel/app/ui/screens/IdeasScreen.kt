/*
 * Shows the ideas list with pull-to-refresh, summary counters, live search, three chip rows (view
 * tab, category, sort), a card grid, a create/edit bottom sheet and a delete confirmation. The
 * view model holds the loaded list, the query, the filters and the sort key; the screen filters
 * and sorts on every recomposition and hands the result to a lazy grid. Two screen-local states,
 * form and deleteTarget, decide which overlay is open; both are passed to each grid item, and each
 * overlay clears its own state when it closes.
 */
package systems.ellavel.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.*
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.Idea
import systems.ellavel.app.data.IdeaSaveRequest
import systems.ellavel.app.ui.IdeasViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.components.*
import systems.ellavel.app.ui.theme.*

internal val IDEA_STATUSES = listOf("new", "reviewing", "approved", "in_work", "done", "rejected", "moved")

/**
 * Chip order in the category row follows this list; a category not listed here can still appear on
 * a card, where catLabel shows it as "Інше".
 */
internal val IDEA_CATEGORIES = listOf("marketing", "product", "sales", "tech", "other")

/** Статуси завершених ідей (приховуються вкладкою «Активні»). */
internal val INACTIVE_STATUSES = setOf("done", "rejected", "moved")

/**
 * Keys are read only by viewMatch; "all" has no branch there and falls into the else case, which
 * matches every status.
 */
private val VIEW_FILTERS = listOf(
    "all" to "Всі",
    "active" to "Активні",
    "in_work" to "В роботі",
    "done" to "Виконані",
)

/**
 * Only "new" and "popular" have branches of their own in the sort step; "active" and any other key
 * take the else branch, which is the combined order.
 */
private val SORTS = listOf(
    "active" to "Активні зверху",
    "new" to "Нові",
    "popular" to "Популярні",
)

/** Українські підписи статусів ідей. */
internal fun ideaStatusLabel(s: String): String = when (s) {
    "new" -> "Нова"
    "reviewing" -> "Розгляд"
    "approved" -> "Схвалено"
    "in_work" -> "В роботі"
    "done" -> "Реалізовано"
    "rejected" -> "Відхилено"
    "moved" -> "Перенесено"
    else -> s
}

/**
 * Colours the card's left stripe and its status pill alike; "new" and "in_work" share purple,
 * "approved" and "done" share green, and an unknown status also falls back to purple.
 */
private fun ideaStatusColor(s: String): Color = when (s) {
    "new" -> EllavelPurple
    "reviewing" -> EllavelWarn
    "approved" -> EllavelGreen
    "in_work" -> EllavelPurple
    "done" -> EllavelGreen
    "rejected" -> EllavelCoral
    "moved" -> EllavelTextDim
    else -> EllavelPurple
}

/**
 * Unlike ideaStatusLabel, an unknown or blank category becomes "Інше" instead of echoing the raw
 * value, so the category part of the card's meta line is never blank.
 */
internal fun catLabel(c: String): String = when (c) {
    "marketing" -> "Маркетинг"
    "product" -> "Продукт"
    "tech" -> "Технічне"
    "sales" -> "Продажі"
    else -> "Інше"
}

/** Чи відповідає статус ідеї вибраній вкладці. */
private fun viewMatch(filter: String, status: String): Boolean = when (filter) {
    "active" -> status !in INACTIVE_STATUSES
    "in_work" -> status == "in_work"
    "done" -> status == "done"
    else -> true
}

/**
 * Root composable of the screen; the view model comes from the default viewModel() factory unless
 * the caller passes one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IdeasScreen(vm: IdeasViewModel = viewModel()) {
    val context = LocalContext.current
    val form = remember { mutableStateOf<Idea?>(null) } // форма (create/edit), null = закрита
    // A non-null value opens the delete AlertDialog below; the dialog clears it before the delete
    // call starts.
    val deleteTarget = remember { mutableStateOf<Idea?>(null) }

    // Wraps the whole column, so pulling works in the Loading and Failed states too; the spinner
    // follows vm.refreshing, not vm.state.
    PullToRefreshBox(
        isRefreshing = vm.refreshing,
        onRefresh = { vm.pullRefresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.lg),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.lg, bottom = Dimens.sm),
        ) {
            Text(
                text = "Ідеї",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.weight(1f),
            )
            // створення нової ідеї
            IconButton(onClick = { form.value = Idea() }) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = "Нова ідея",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }

        // Only the Ready state draws the counters, search, chips and list; the error view's retry
        // calls vm.refresh, not pullRefresh.
        when (val s = vm.state) {
            is ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(s.message, onRetry = { vm.refresh() })
            is ListUi.Ready -> {
                val items = s.items

                // Counts come from all loaded items, not the filtered list, so search and chips
                // never change them; for statuses approved, done and new with votes 2, 5 and 0 the
                // strip reads 3, 1, 1 and 7.
                KpiStrip(
                    stats = listOf(
                        Triple("Всього", items.size.toString(), EllavelPurple),
                        Triple("Схвалено", items.count { it.status == "approved" }.toString(), EllavelGreen),
                        Triple("Реалізовано", items.count { it.status == "done" }.toString(), EllavelBlue),
                        Triple("Голосів", items.sumOf { it.votes }.toString(), EllavelWarn),
                    ),
                    modifier = Modifier.padding(bottom = Dimens.sm),
                )

                // живий пошук
                OutlinedTextField(
                    value = vm.query,
                    onValueChange = { vm.query = it },
                    placeholder = { Text("Пошук ідей") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = Dimens.sm),
                )

                // вкладка Всі / Активні / В роботі / Виконані
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(bottom = Dimens.xs),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                ) {
                    // Tapping the tab that is already selected keeps it selected; unlike the
                    // category chips, view tabs do not toggle.
                    VIEW_FILTERS.forEach { (key, label) ->
                        EllavelChip(
                            selected = vm.viewFilter == key,
                            onClick = { vm.viewFilter = key },
                            label = { IdeasScreenViewTabLabel(label)() },
                        )
                    }
                }

                // фільтр категорій (одиничний вибір)
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(bottom = Dimens.xs),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                ) {
                    // Selected exactly when no category is set, and tapping it always clears the
                    // filter.
                    EllavelChip(
                        selected = vm.categoryFilter == null,
                        onClick = { vm.categoryFilter = null },
                        label = { Text("Всі") },
                    )
                    // Tapping the selected category sets the filter back to null, which is the
                    // same state as the "Всі" chip, so at most one category is active.
                    IDEA_CATEGORIES.forEach { cat ->
                        EllavelChip(
                            selected = vm.categoryFilter == cat,
                            onClick = { vm.categoryFilter = if (vm.categoryFilter == cat) null else cat },
                            label = { IdeasScreenCategoryChipLabel(cat)() },
                        )
                    }
                }

                // сортування
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(bottom = Dimens.sm),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                ) {
                    // Sort chips only store the key; the ordering itself is applied further down
                    // on each recomposition.
                    SORTS.forEach { (key, label) ->
                        EllavelChip(
                            selected = vm.sort == key,
                            onClick = { vm.sort = key },
                            label = { IdeasScreenSortChipLabel(label)() },
                        )
                    }
                }

                // фільтруємо + сортуємо локально
                val q = vm.query.trim()
                // Filters run in order: view tab, then category, then text. The query was trimmed
                // above, so a query of only spaces matches everything; otherwise a
                // case-insensitive substring test over title, description and author applies, so
                // "SEO" matches a title of "seo audit".
                val filtered = items
                    .filter { viewMatch(vm.viewFilter, it.status) }
                    .filter { vm.categoryFilter == null || it.category == vm.categoryFilter }
                    .filter {
                        q.isBlank() || listOf(it.title, it.description, it.author)
                            .any { f -> f.contains(q, ignoreCase = true) }
                    }
                // Sorting runs after filtering, on the filtered copy only. sortedWith is stable,
                // so ideas that compare equal keep the order the view model delivered. The default
                // branch wraps the active-first comparator inside the most-voted one.
                val list = when (vm.sort) {
                    "new" -> filtered.sortedWith(IdeasScreenNewestFirstOrder())
                    "popular" -> filtered.sortedWith(IdeasScreenMostVotedOrder())
                    else -> filtered.sortedWith(
                        IdeasScreenThenMostVotedOrder(
                            IdeasScreenActiveFirstOrder(),
                        ),
                    )
                }

                // The empty case still takes weight(1f), so the header and chips stay in place
                // when nothing matches.
                if (list.isEmpty()) {
                    // The message separates an empty data set ("Ідей немає") from filters that
                    // hide everything; for example, 5 loaded ideas and 0 matches give "Нічого не
                    // знайдено".
                    val emptyText = if (items.isEmpty()) "Ідей немає" else "Нічого не знайдено"
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    ) {
                        item { IdeasScreenEmptyItem(emptyText)(this) }
                    }
                } else {
                    // Adaptive columns fit as many cells of at least 280dp as the width allows; a
                    // 400dp-wide area gives one column and a 600dp-wide area two. weight(1f) lets
                    // the grid fill the space left below the chips.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 280.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                        contentPadding = PaddingValues(bottom = Dimens.xl),
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    ) {
                        // картки ідей з ключем за id
                        items(
                            list.size,
                            IdeasScreenIdeaKey(
                                { idea: Idea -> idea.id },
                                list,
                            ),
                            null,
                            IdeasScreenIdeaContentType(
                                IdeasScreenNoContentType,
                                list,
                            ),
                        ) { index ->
                            IdeasScreenIdeaItem(
                                list,
                                vm,
                                context,
                                form,
                                deleteTarget,
                            )(this, index)
                        }
                    }
                }
            }
        }
    }
    } // PullToRefreshBox

    // Open while form holds an idea; the Add button sets a blank Idea(), so a blank id means
    // "create". Delete and move are passed only for a saved idea, and move also requires that the
    // status is not already "moved". Because onStatus replaces form.value with a copy, picking
    // "moved" in the sheet hides the move action on the next recomposition. Save closes the sheet
    // only when it succeeds, so a failed save keeps the user's input.
    form.value?.let { f ->
        IdeaFormSheet(
            idea = f,
            saving = vm.saving,
            movingToTask = vm.movingToTask,
            onDismiss = { form.value = null },
            onSave = { req -> vm.save(req) { ok -> if (ok) form.value = null } },
            onStatus = { st ->
                vm.setStatus(f.id, st)
                form.value = f.copy(status = st) // локально оновлюємо підсвіченість
            },
            onDelete = if (f.id.isNotBlank()) ({ vm.delete(f.id) { form.value = null } }) else null,
            onMove = if (f.id.isNotBlank() && f.status != "moved") ({
                // On failure the sheet stays open, so the user can retry without reopening the
                // idea.
                vm.moveToTask(f) { ok -> if (ok) form.value = null }
            }) else null,
        )
    }

    // The target is cleared before vm.delete, so the dialog closes at once; the result arrives
    // later as a short Toast. A blank title is shown as "(без назви)".
    deleteTarget.value?.let { d ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            confirmButton = {
                TextButton(onClick = {
                    deleteTarget.value = null
                    vm.delete(d.id) { ok ->
                        Toast.makeText(
                            context,
                            if (ok) "Видалено" else "Помилка видалення",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }) { Text("Видалити") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget.value = null }) { Text("Скасувати") }
            },
            title = { Text("Видалити ідею?") },
            text = { Text(d.title.ifBlank { "(без назви)" }) },
        )
    }
}

/**
 * Stateless card: every action is a callback to the caller, and a null onMove hides the move
 * button.
 */
@Composable
internal fun IdeaCard(
    idea: Idea,
    onVote: () -> Unit,
    onClick: () -> Unit,
    onToggleDone: () -> Unit,
    onMove: (() -> Unit)?,
    onDelete: () -> Unit,
) {
    // Every inactive status (done, rejected, moved) dims the card, but only "done" strikes through
    // the title.
    val isInactive = idea.status in INACTIVE_STATUSES
    val isDone = idea.status == "done"
    val stColor = ideaStatusColor(idea.status)

    // The whole card opens on click; the vote column has its own clickable, and that handler takes
    // the tap there.
    EllavelCard(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isInactive) Modifier.alpha(0.6f) else Modifier)
            .clickable { onClick() },
    ) {
        // IntrinsicSize.Min makes the row as tall as its content, which lets the 4dp stripe's
        // fillMaxHeight stretch to exactly the card's height.
        Row(Modifier.height(IntrinsicSize.Min)) {
            Box(
                Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(stColor),
            )
            Column(
                Modifier
                    .weight(1f)
                    .padding(Dimens.lg),
            ) {
                // рядок голосів + заголовок; vote-колонка перехоплює натиск, щоб не відкривати картку
                Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .clickable { onVote() }
                            .padding(end = Dimens.md),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowUp,
                            contentDescription = "Голос",
                            tint = EllavelPurple,
                            modifier = Modifier.size(20.dp),
                        )
                        Text(
                            text = idea.votes.toString(),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = idea.title.ifBlank { "(без назви)" },
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge,
                            textDecoration = if (isDone) TextDecoration.LineThrough else TextDecoration.None,
                        )
                        // A blank description takes no space, and a long one is cut to two lines.
                        if (idea.description.isNotBlank()) {
                            Text(
                                text = idea.description,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 2,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                        // Blank parts are dropped before joining, so no stray separators appear;
                        // with category "tech" and a blank author and date, the line is just
                        // "Технічне".
                        Text(
                            text = listOf(catLabel(idea.category), idea.author, idea.created_date)
                                .filter { it.isNotBlank() }
                                .joinToString(" · "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            modifier = Modifier.padding(top = Dimens.xs),
                        )
                    }
                    // The pill uses the same colour as the stripe, so both always agree for a
                    // given status.
                    StatusPill(ideaStatusLabel(idea.status), stColor)
                }

                // дії
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.xs),
                ) {
                    // The label depends on isDone; which status a toggle applies is decided by the
                    // onToggleDone callback, not by the card.
                    TextButton(onClick = onToggleDone, content = { IdeasScreenDoneButtonLabel(isDone)(this) })
                    // Hidden when the caller passes no move action.
                    if (onMove != null) {
                        TextButton(onClick = onMove) { Text("→ Завдання") }
                    }
                    // The spacer takes the free width, which pushes Delete to the trailing edge.
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDelete) { Text("Видалити") }
                }
            }
        }
    }
}

/** Нижній аркуш створення/редагування ідеї з підтвердженням видалення. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun IdeaFormSheet(
    idea: Idea,
    saving: Boolean,
    movingToTask: Boolean,
    onDismiss: () -> Unit,
    onSave: (IdeaSaveRequest) -> Unit,
    onStatus: (String) -> Unit,
    onDelete: (() -> Unit)?,
    onMove: (() -> Unit)?,
) {
    // Field states are remembered without keys, so while the sheet stays in composition, a new
    // idea object (for example the copy made in onStatus) does not reset what the user typed. A
    // blank category starts as "other", a blank status as "new", and a null file list as empty.
    val title = remember { mutableStateOf(idea.title) }
    val description = remember { mutableStateOf(idea.description) }
    val category = remember { mutableStateOf(idea.category.ifBlank { "other" }) }
    val status = remember { mutableStateOf(idea.status.ifBlank { "new" }) }
    val titleError = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    val files = remember { mutableStateOf(idea.files ?: emptyList()) }
    val filesTouched = remember { mutableStateOf(false) }

    // skipPartiallyExpanded opens the sheet fully; dismissing it calls onDismiss, which closes the
    // form in the caller. All field states are handed to IdeasScreenFormContent, which shares them
    // with this function's delete dialog.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        content = {
            IdeasScreenFormContent(
            idea,
            saving,
            onSave,
            onMove,
            movingToTask,
            onDelete,
            title,
            titleError,
            description,
            category,
            status,
            files,
            filesTouched,
            confirmDelete,
            )(this)
        },
    )

    // The confirmation is drawn outside the sheet. onDelete is null for a new idea, so the safe
    // call does nothing then; for a saved idea the caller closes the form after vm.delete replies,
    // whatever the result.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text("Видалити цю ідею?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    onDelete?.invoke()
                }) { Text("Видалити") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false }) { Text("Скасувати") }
            },
        )
    }
}
