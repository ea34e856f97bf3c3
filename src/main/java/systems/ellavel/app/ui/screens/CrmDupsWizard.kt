/*
 * Loads the server's duplicate groups and lets the user either merge each group or mark it as not
 * duplicates. A tick counter keys the loading effect. Retry, and the result of every merge or
 * ignore, each bump it, which refetches the whole list. Merge and ignore go through the view model
 * with the shared done callback, which shows a toast only on failure.
 */
package systems.ellavel.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import systems.ellavel.app.data.CrmDupsResponse
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.CrmViewModel
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens

/** The server's duplicate groups: merge a group into its main card, or mark it as no duplicates. */
@Composable
internal fun CrmDupsWizard(vm: CrmViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    // Bumping this counter is the only way the list reloads.
    var tick by remember { mutableIntStateOf(0) }
    var dups by remember { mutableStateOf<CrmDupsResponse?>(null) }
    // dups is not reset before a reload, so the old groups stay on screen until the new response
    // arrives.
    LaunchedEffect(tick) { dups = ServiceLocator.crmRepository.dups() }
    // Reloads after both success and failure, so the list shows the server's state after each
    // action.
    val done: (Boolean, String) -> Unit = { ok, err ->
        if (!ok) Toast.makeText(context, err.ifBlank { "Не вдалося" }, Toast.LENGTH_LONG).show()
        tick++
    }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().padding(Dimens.lg)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("🔗 Дублі", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = onClose) { Text("Закрити") }
            }
            val d = dups
            // Null means the first load has not finished. A response with ok false shows its
            // error, or a fixed message, with a retry.
            when {
                d == null -> LoadingView()
                !d.ok -> ErrorView(d.error.ifBlank { "Не вдалося завантажити дублі" }) { tick++ }
                d.groups.isEmpty() -> EmptyView("Дублів не знайдено")
                else -> LazyColumn(contentPadding = PaddingValues(vertical = Dimens.sm), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    items(d.groups) { g ->
                        val ids = g.cards.map { it.id }
                        EllavelCard(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                                Text(g.reason, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                                g.cards.forEach { c ->
                                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
                                        // The star marks the group's main card; a blank name shows
                                        // as Без імені.
                                        Text((if (c.id == g.main) "★ " else "") + c.name.ifBlank { "Без імені" }, Modifier.weight(1f))
                                        Text(uiPhone(c.phone), style = MaterialTheme.typography.bodySmall)
                                        if (c.status.isNotBlank()) StatusPill(crmStatusLabel(c.status), crmStatusColor(c.status))
                                    }
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                                    // Merges into g.main, or into the first card when main is
                                    // blank. The id list passed includes the target itself.
                                    EllavelButton(onClick = { vm.mergeInto(g.main.ifBlank { ids.first() }, ids, done) }) { Text("Обʼєднати") }
                                    // ignoreDups reports only success, so a failure shows the
                                    // fixed Не вдалося text.
                                    EllavelOutlinedButton(onClick = { vm.ignoreDups(ids) { ok -> done(ok, "") } }) { Text("Не дублі") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
