/*
 * Two screens over one CrmFeedViewModel: a feed list filtered by chips, and a kanban board of
 * carded rows grouped by status. Both share the search and source filters and the feedState gate,
 * which decides whether rows may show or a loading, error or no-access view replaces them. Feed
 * cards open the row, a deal or a Viber chat through callbacks. Kanban cards open a menu that
 * moves the row, asking first for a reason when the target status needs one.
 */
package systems.ellavel.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import systems.ellavel.app.data.CrmFeedRow
import systems.ellavel.app.data.KANBAN_STATUSES
import systems.ellavel.app.data.crmStatusNeedsReason
import systems.ellavel.app.data.feedChannelIcon
import systems.ellavel.app.data.feedOverdueText
import systems.ellavel.app.ui.CrmFeedViewModel
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens

/**
 * Chip keys with their labels, in display order. The key is stored in vm.chip and passed to
 * vm.count. "mine" is hidden unless vm.canFilterMine is true.
 */
private val FEED_CHIPS = listOf(
    "unhandled" to "Необроблені", "overdue" to "Прострочені", "wait" to "Чекають відповіді", "nonext" to "Без дати",
    "today" to "Сьогодні", "notcrm" to "Без картки", "mine" to "Мої", "all" to "Всі",
)

/** Shows the loading, failure or no-access state of the feed and the kanban; true when the rows may show instead. */
@Composable
private fun feedState(vm: CrmFeedViewModel): Boolean {
    // Order matters: no access takes priority over everything. The loading and error views appear
    // only while there are no rows, so a refresh or a failure over already loaded rows keeps
    // showing those rows.
    when {
        vm.forbidden -> EmptyView(vm.error)
        vm.loading && vm.rows.isEmpty() -> LoadingView()
        vm.error.isNotBlank() && vm.rows.isEmpty() -> ErrorView(vm.error) { vm.refresh() }
        else -> return true
    }
    return false
}

/** Search and source choice over the feed's rows. */
@Composable
private fun FeedFilters(vm: CrmFeedViewModel) {
    // Each keystroke stores the text and applies the query at once.
    OutlinedTextField(
        vm.query, { vm.query = it; vm.applyQuery(it) }, Modifier.fillMaxWidth(), singleLine = true,
        placeholder = { Text("Пошук: імʼя, номер, текст…") },
    )
    val sources = vm.sources()
    // The whole source row is skipped when there are no sources. A blank source stands for all
    // sources.
    if (sources.isNotEmpty()) Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = Dimens.sm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
    ) {
        EllavelChip(vm.source.isBlank(), { vm.pickSource("") }) { Text("Всі джерела") }
        sources.forEach { s -> EllavelChip(vm.source == s, { vm.pickSource(s) }) { Text(crmSourceLabel(s)) } }
    }
}

/** The feed: who wrote, who waits and whose call is due, by the chosen chip. */
@Composable
internal fun CrmFeedPane(
    vm: CrmFeedViewModel,
    openFeedRow: (CrmFeedRow) -> Unit,
    openDeal: (String) -> Unit,
    openViberPhone: (String) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FeedFilters(vm)
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = Dimens.sm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // Each chip label carries its count from the view model, for example "Прострочені 3".
            FEED_CHIPS.filter { it.first != "mine" || vm.canFilterMine }.forEach { (key, label) ->
                EllavelChip(vm.chip == key, { vm.chip = key }) { Text("$label ${vm.count(key)}") }
            }
        }
        // Returns only after the filters and chips are composed, so they stay visible above a
        // loading, error or no-access view.
        if (!feedState(vm)) return@Column
        val rows = vm.visible()
        if (rows.isEmpty()) EmptyView("Нічого немає")
        else LazyColumn(contentPadding = PaddingValues(bottom = Dimens.xl), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // Keying by rowKey keeps each card's identity across reorders and filter changes.
            items(rows, key = { it.rowKey }) { row ->
                EllavelCard(Modifier.fillMaxWidth().clickable { openFeedRow(row) }) {
                    Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                            // A blank name falls back to the formatted phone.
                            Text(row.name.ifBlank { uiPhone(row.phone) }, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, maxLines = 1)
                            // A row with a blank crm_id has no card, so it gets a neutral pill
                            // instead of a status.
                            if (row.crm_id.isBlank()) StatusPill("без картки", MaterialTheme.colorScheme.onSurfaceVariant)
                            else StatusPill(crmStatusLabel(row.status), crmStatusColor(row.status))
                        }
                        if (row.last_text.isNotBlank()) Text(
                            "${feedChannelIcon(row.last_ch)} ${row.last_text}", maxLines = 2,
                            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // The overdue line shows only for a positive overdue value.
                        if (row.overdue > 0) Text(feedOverdueText(row.overdue), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                            // The deal button needs at least one deal. The Viber button shows when
                            // either the last channel or the incoming channel is viber.
                            if (row.deal_n > 0) TextButton(onClick = { openDeal(row.deal_id) }) { Text("🤝 угод: ${row.deal_n}") }
                            if (row.last_ch == "viber" || row.in_ch == "viber") TextButton(onClick = { openViberPhone(row.phone) }) { Text("💬 Viber") }
                        }
                    }
                }
            }
        }
    }
}

/** The kanban: a column per status; tapping a card offers the other columns and the card itself. */
@Composable
internal fun CrmKanbanPane(vm: CrmFeedViewModel, openFeedRow: (CrmFeedRow) -> Unit) {
    val context = LocalContext.current
    // Holds the row that waits for a cancel reason; while it is non-null, the dialog below is
    // shown.
    var cancel by remember { mutableStateOf<CrmFeedRow?>(null) }
    // Only failures are reported; a success shows nothing here.
    val moved: (Boolean, String) -> Unit = { ok, err ->
        if (!ok) Toast.makeText(context, err.ifBlank { "Не вдалося перемістити" }, Toast.LENGTH_LONG).show()
    }
    Column(Modifier.fillMaxSize()) {
        FeedFilters(vm)
        if (!feedState(vm)) return@Column
        // Rows with a blank crm_id never reach the board.
        val rows = vm.kanbanRows().filter { it.crm_id.isNotBlank() }
        Row(Modifier.fillMaxSize().horizontalScroll(rememberScrollState()).padding(top = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            KANBAN_STATUSES.forEach { (status, title) ->
                val column = rows.filter { it.status == status }
                // Each column is 220 dp wide and scrolls on its own, and the board scrolls
                // sideways when the columns don't fit.
                Column(Modifier.width(220.dp).fillMaxHeight().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    Text("$title · ${column.size}", color = crmStatusColor(status), style = MaterialTheme.typography.titleSmall)
                    column.forEach { row ->
                        var menu by remember(row.rowKey) { mutableStateOf(false) }
                        Box {
                            EllavelCard(Modifier.fillMaxWidth().clickable { menu = true }) {
                                Column(Modifier.padding(Dimens.md)) {
                                    Text(row.name.ifBlank { uiPhone(row.phone) }, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
                                    Text(uiPhone(row.phone), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                            DropdownMenu(menu, { menu = false }) {
                                DropdownMenuItem(text = { Text("Відкрити картку") }, onClick = { menu = false; openFeedRow(row) })
                                // Offers every status except the column's own. A target that needs
                                // a reason opens the dialog instead of moving the row.
                                KANBAN_STATUSES.filter { it.first != status }.forEach { (to, toTitle) ->
                                    DropdownMenuItem(text = { Text("→ $toTitle") }, onClick = {
                                        menu = false
                                        if (crmStatusNeedsReason(to)) cancel = row else vm.move(row, to, onResult = moved)
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    cancel?.let { row ->
        CancelReasonDialog(initial = row.cancel_reason, onDismiss = { cancel = null }) { reason ->
            cancel = null
            // Always moves the row to "canceled" with the typed reason, whichever reason-needing
            // column was picked. The dialog starts from the row's saved reason.
            vm.move(row, "canceled", cancelReason = reason, onResult = moved)
        }
    }
}
