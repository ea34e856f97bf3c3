/*
 * Draws the body of the parties screen inside a pull-to-refresh box. The view model supplies the
 * header counts, and its flags pick one of four states: no access, first load, first-load error,
 * or the list. In the list state, the search field writes vm.query, and a row of chips either
 * sends a changed copy of vm.filter to vm.apply or sets dialog flags owned by the caller. Below
 * the chips come an optional pending-creation banner, a found/shown counter and a lazy list whose
 * footer calls vm.loadMore. The showFilters, takeDialog, importing and cardId states belong to the
 * caller, which reacts to them; this code only sets or reads them.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import systems.ellavel.app.data.PartyPending
import systems.ellavel.app.ui.PartiesViewModel
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelTextDim

// Content of the pull-to-refresh box on the parties screen.
@Composable
internal fun BoxScope.PartiesPullToRefreshContent(
    vm: PartiesViewModel,
    picker: ManagedActivityResultLauncher<String, Uri?>,
    showFilters: MutableState<Boolean>,
    takeDialog: MutableState<Boolean>,
    importing: MutableState<Boolean>,
    ctx: Context,
    cardId: MutableState<String?>,
) {
    // Horizontal padding is applied once here, so the header, chips, banner and list all share the
    // same side margins.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = Dimens.lg),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.lg, bottom = Dimens.sm),
        ) {
            Text(
                text = "Клієнти",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.weight(1f),
            )
            // The counts are hidden until the total is positive; for example, active 3 and total
            // 10 render "3 активних / 10".
            if (vm.meta.total > 0) {
                Text(
                    text = "${vm.meta.active} активних / ${vm.meta.total}",
                    style = MaterialTheme.typography.labelSmall,
                    color = EllavelTextDim,
                )
            }
        }
        // The order of the branches matters. Forbidden wins over every other state, and its
        // message falls back to fixed text when vm.error is blank. The loading and error views
        // replace the content only while rows is empty, so a refresh or failure after rows have
        // loaded keeps the list on screen.
        if (vm.forbidden) {
            EmptyView(
                message = vm.error.ifBlank { "Немає доступу до розділу" },
            )
        } else if (vm.loading && vm.rows.isEmpty()) {
            LoadingView()
        } else if (vm.error.isNotBlank() && vm.rows.isEmpty()) {
            // Retry goes through vm.refresh, the same entry point the screen's refresh action is
            // expected to use.
            ErrorView(
                message = vm.error,
                onRetry = {
                    vm.refresh()
                },
            )
        } else {
            // Every keystroke assigns vm.query directly; any searching that follows from the new
            // query happens in the view model.
            OutlinedTextField(
                value = vm.query,
                onValueChange = { it: String ->
                    vm.query = it
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Пошук") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            // Horizontal scrolling lets the chips run past the screen width instead of wrapping;
            // the scroll state starts at offset 0.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState(0))
                        .padding(vertical = Dimens.sm),
            ) {
                // The count is read once so that the selected state and the label agree; for
                // example, 2 gives a selected chip labelled "Фільтри (2)", and 0 gives an
                // unselected plain "Фільтри".
                val activeCount = vm.filter.activeCount
                // This chip never changes the filter itself; it only sets the caller's showFilters
                // flag.
                EllavelChip(
                    selected = activeCount > 0,
                    label = {
                        Text(if (activeCount > 0) "Фільтри ($activeCount)" else "Фільтри")
                    },
                    onClick = {
                        showFilters.value = true
                    },
                )
                // Each quick toggle copies the current filter with one field flipped and passes
                // the whole new filter to vm.apply, so other filter fields are kept. The "Нові"
                // chip below follows the same pattern for fresh.
                EllavelChip(
                    selected = vm.filter.noCrm,
                    label = { Text("Без CRM") },
                    onClick = {
                        vm.apply(
                            vm.filter.copy(
                                noCrm = !vm.filter.noCrm,
                            ),
                        )
                    },
                )
                EllavelChip(
                    selected = vm.filter.fresh,
                    label = { Text("Нові") },
                    onClick = {
                        vm.apply(
                            vm.filter.copy(
                                fresh = !vm.filter.fresh,
                            ),
                        )
                    },
                )
                // This chip shows as selected when hasFlag('m') is true, and a click applies the
                // result of toggleFlag('m').
                EllavelChip(
                    selected = vm.filter.hasFlag('m'),
                    label = { Text("M") },
                    onClick = {
                        vm.apply(
                            vm.filter.toggleFlag('m'),
                        )
                    },
                )
                // This chip is never shown as selected; it only raises the caller's takeDialog
                // flag.
                EllavelChip(
                    selected = false,
                    label = { Text("Взяти") },
                    onClick = {
                        takeDialog.value = true
                    },
                )
                if (UserSession.role == "admin") {
                    EllavelChip(
                        selected = false,
                        label = {
                            Text(if (importing.value) "Імпорт…" else "Імпорт")
                        },
                        onClick = {
                            picker.launch("*/*")
                        },
                    )
                }
            }
            // The banner is shown only while vm.pending is non-null; its note is used both in the
            // message and by the search button.
            vm.pending?.let { pending: PartyPending ->
                EllavelCard(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = Dimens.sm),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // weight(1f) gives the text the width left over, so the button keeps its
                        // natural size at the end of the row.
                        Column(
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .padding(end = 8.dp),
                        ) {
                            Text(
                                text =
                                    "Створення «${pending.note}» обробляється у фоні…",
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.error,
                            )
                            Text(
                                text = "Можливі дублі, поки не завершиться",
                                style = MaterialTheme.typography.labelSmall,
                                color = EllavelTextDim,
                            )
                        }
                        // The button copies pending.note into vm.query, so the search field
                        // switches to that name.
                        TextButton(
                            onClick = {
                                vm.query = pending.note
                            },
                        ) {
                            Text(
                                text = "шукати в базі",
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }
            // The shown-count suffix appears only when fewer rows are loaded than the total; for
            // example, total 120 with 50 rows reads "Знайдено: 120 · показано 50".
            Text(
                text =
                    "Знайдено: ${vm.total}" +
                        if (vm.rows.size < vm.total) " · показано ${vm.rows.size}" else "",
                style = MaterialTheme.typography.labelSmall,
                color = EllavelTextDim,
                modifier = Modifier.padding(bottom = Dimens.xs),
            )
            // This empty view covers a finished query with no rows. The first-load and error cases
            // were already taken by the branches above.
            if (vm.rows.isEmpty()) {
                EmptyView(
                    message = "Нічого не знайдено",
                )
            } else {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                    contentPadding = PaddingValues(bottom = Dimens.xl),
                ) {
                    // Rows are keyed by id, so the id must be unique within vm.rows, because
                    // LazyColumn rejects duplicate keys. cardId is passed through to every card.
                    items(vm.rows, key = { it.id }) { row ->
                        PartyListCard(row, cardId)
                    }
                    // The load-more footer is added after the last row only while vm.hasMore is
                    // true.
                    if (vm.hasMore) {
                        item {
                            LoadMoreItem(vm)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Footer button that asks the view model for the next page. It is disabled while vm.loading is
 * true, so taps during a load do not call loadMore again, and its label switches to the loading
 * text until the load finishes.
 */
@Composable
private fun LoadMoreItem(
    vm: PartiesViewModel,
) {
    val loading: Boolean = vm.loading
    TextButton(
        onClick = {
            vm.loadMore()
        },
        enabled = !loading,
    ) {
        Text(
            text = if (loading) "Завантаження…" else "Ще",
        )
    }
}
