/*
 * Builds the left CRM list pane in Compose from view-model state plus one piece of local UI state.
 * The text field and status chips write straight to vm.query and vm.statusFilter. The bucket
 * choice is remembered locally and resets to "all" when the pane leaves composition. The list body
 * follows vm.state, and a ready state takes vm.visible for the chosen archive mode, narrows it by
 * bucket and renders cards with vm.dupCounts for that same mode.
 */
package systems.ellavel.app.ui.screens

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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.ui.CrmViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens

/**
 * Left pane of the CRM list: header with view switcher, duplicates and add
 * actions, search field, status-filter chips, a local all/lead/client/archived
 * bucket selector and the client list. Clicking a card selects it.
 */
@Composable
internal fun BoxScope.CrmListPaneContent(
    vm: CrmViewModel,
    selectedId: String?,
    onSelect: (CrmClient) -> Unit,
    crmView: String,
    onChangeView: (String) -> Unit,
    onDups: () -> Unit,
    onAdd: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        // The switcher's weight gives it the width left after the title, which keeps the
        // duplicates and add buttons at the trailing edge.
        Row(
            Modifier.fillMaxWidth().padding(top = Dimens.lg, bottom = Dimens.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "CRM",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(end = Dimens.md),
            )
            CrmViewSwitcher(crmView, onChangeView, Modifier.weight(1f))
            TextButton(
                onClick = onDups,
            ) { Text("🔗 Дублі", style = MaterialTheme.typography.labelMedium) }
            IconButton(onClick = onAdd) { Icon(Icons.Default.Add, null, tint = MaterialTheme.colorScheme.primary) }
        }
        // Each keystroke is written back to vm.query, and the field recomposes from that value.
        OutlinedTextField(
            value = vm.query, onValueChange = { vm.query = it },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Пошук клієнта…", color = MaterialTheme.colorScheme.onSurfaceVariant) },
            leadingIcon = { Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) },
        )
        // The status chips scroll sideways with their own scroll state, so they never wrap onto
        // another line.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(vertical = Dimens.sm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // "all" means no status filter. Only one chip shows as selected, because each one
            // compares its own value with vm.statusFilter.
            EllavelChip(vm.statusFilter == "all", { vm.statusFilter = "all" }, { Text("Всі") })
            CRM_STATUSES.forEach { st ->
                EllavelChip(vm.statusFilter == st, { vm.statusFilter = st }, { Text(chipLabel(st)) })
            }
        }
        // Local bucket selector; "archived" switches the list to archived clients.
        var bucket by remember { mutableStateOf("all") }
        Row(
            Modifier.fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(bottom = Dimens.sm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // Only the keys are read by the filter below, so renaming a key here must be matched
            // there.
            listOf(
                "all" to "Всі",
                "lead" to "Ліди",
                "client" to "Клієнти",
                "archived" to "🗄 Архів",
            ).forEach { (key, label) ->
                EllavelChip(bucket == key, { bucket = key }, { Text(label) })
            }
        }
        // Binding the state to s lets the Failed branch read its message through a smart cast, and
        // the retry action calls vm.refresh().
        when (val s = vm.state) {
            is ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(s.message) { vm.refresh() }
            is ListUi.Ready -> {
                // In archive mode isArch short-circuits the filter to true, so every archived
                // client is listed whatever its has_deal. Otherwise the else branch handles
                // "lead": with bucket "lead", a client with has_deal true gives false and is
                // dropped.
                val isArch = bucket == "archived"
                // "client" keeps clients with a deal, "lead" keeps those without.
                val items = vm.visible(isArch).filter { c ->
                    isArch || when (bucket) {
                        "all" -> true
                        "client" -> c.has_deal
                        else -> !c.has_deal
                    }
                }
                // The empty message depends only on archive mode. A bucket that filters out every
                // active client therefore also shows "Немає клієнтів".
                if (items.isEmpty()) EmptyView(if (isArch) "Архів порожній" else "Немає клієнтів")
                else {
                    // Duplicate counts are only fetched when there are cards to show. They use the
                    // same archive mode as the list, so the counts line up with the cards.
                    val dups = vm.dupCounts(isArch)
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = Dimens.xl),
                        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                    ) {
                        // Every card receives the same dups value and selectedId. Selection is
                        // only reported upward through onSelect and is not stored in this pane.
                        items(items) { c ->
                            clientItem(
                                c, dups, selectedId = selectedId,
                                onSelect = onSelect,
                            )
                        }
                    }
                }
            }
        }
    }
}
