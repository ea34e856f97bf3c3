/*
 * Builds two Compose screens: a searchable list of recent CRM activity grouped by person, and a
 * list of web-cabinet tabs that each launch an open action. CrmActionsScreen keeps the period, the
 * selected user, the fetched response, the loading and error flags, the search text and the set of
 * expanded rows in remembered state. Changing the period or the user reruns the fetch, and the
 * filtered people list feeds both the header item and one list item per person. PersonRow only
 * renders one person and reports taps back through callbacks. WebCabinetScreen filters its tabs by
 * the session's permissions, and its cards are clickable only while busy is null.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.CrmActPerson
import systems.ellavel.app.data.CrmActionsResponse
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.InitialsAvatar
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelPurple

@Composable
fun CrmActionsScreen(onOpenClient: (String) -> Unit) {
    // Defaults to a 7-day window and the "me" scope. Both are keys of the fetch effect below, so
    // changing either one refetches.
    val days = remember { mutableIntStateOf(7) }
    val who = remember { mutableStateOf("me") }
    val users = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val resp = remember { mutableStateOf<CrmActionsResponse?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    // Set of expanded-row identifiers, kept at screen level and passed to every list item.
    val openIds = remember { mutableStateOf(setOf<String>()) }
    // Read from the session on each recomposition. It gates the user-list fetch and is passed to
    // the header.
    val isAdmin = UserSession.role == "admin"

    // Restarts whenever days or who change and cancels any request still in flight. On success the
    // response replaces the old one and the error is cleared. On failure the previous response
    // stays on screen beside the message. Both outcomes reset loading.
    LaunchedEffect(days.intValue, who.value) {
        loading.value = true
        ServiceLocator.workRepository.actions(days.intValue, who.value)
            .onSuccess { resp.value = it; error.value = null }
            .onFailure { error.value = it.message }
        loading.value = false
    }
    // Runs once when the screen enters composition. isAdmin is captured at that moment, so a later
    // role change does not rerun it.
    LaunchedEffect(Unit) {
        if (isAdmin) {
            // A thrown error, a null result and a null users field all become an empty list, so
            // users simply stays empty.
            users.value = runCatching { ServiceLocator.usersAdminRepository.list()?.users }.getOrNull() ?: emptyList()
        }
    }

    // Filtering runs on every recomposition with no caching. Example: the query " 050-12 " trims
    // to "050-12", which is matched against names case-insensitively. Its digits are "05012", so
    // the phone "+38 (050) 123-45-67" also matches, because it reduces to "380501234567". With
    // fewer than three digits phone matching is off, so "5" searches names only.
    val people = (resp.value?.people ?: emptyList()).let { list ->
        val q = query.value.trim()
        if (q.isBlank()) list else {
            val digits = q.filter { it.isDigit() }
            list.filter { p ->
                p.name.contains(q, ignoreCase = true) ||
                    (digits.length >= 3 && p.phone.filter { it.isDigit() }.contains(digits))
            }
        }
    }

    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = Dimens.lg),
        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        contentPadding = PaddingValues(bottom = Dimens.xl),
    ) {
        // The header receives the state holders themselves, so it can write days, who and query.
        // CrmActionsScreenHeader returns an item-scope lambda, which is invoked at once with this.
        item { CrmActionsScreenHeader(isAdmin, people, days, who, users, resp, query, loading, error)(this) }

        // Keys come from CrmActPerson.key, so item identity follows the person when filtering
        // removes or shifts rows. Keys must be unique within people, or LazyColumn throws.
        items(
            people.size,
            key = CrmActionsScreenItemKeyAt({ p: CrmActPerson -> p.key }, people),
            contentType = CrmActionsScreenItemContentTypeAt(
                CrmActionsScreenNoContentType,
                people,
            ),
            itemContent = crmActionsPersonItem(people, onOpenClient, openIds, who),
        )
    }
}

/**
 * Stateless card for one person. The header row toggles expansion through onToggle. The expanded
 * part shows the last client message and up to 30 events. If a CRM id exists, it also shows a
 * button that passes that id to onOpenClient.
 */
@Composable
internal fun PersonRow(
    p: CrmActPerson,
    isOpen: Boolean,
    showBy: Boolean,
    onToggle: () -> Unit,
    onOpenClient: (String) -> Unit,
) {
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Falls back to the phone when the name is blank, matching the title line, which
                // shows the formatted phone in that case.
                InitialsAvatar(p.name.ifBlank { p.phone }, size = 36.dp)
                Column(Modifier.weight(1f).padding(start = Dimens.md)) {
                    Text(if (p.name.isBlank()) uiPhone(p.phone) else p.name, fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.bodyLarge)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (p.status.isNotBlank()) StatusPill(crmStatusLabel(p.status), crmStatusColor(p.status))
                        // Shows the last-activity time and the event count n.
                        Text("${chanTs(p.last)} · подій ${p.n}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Text(if (isOpen) "▴" else "▾", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (isOpen) {
                if (p.in_text.isNotBlank()) {
                    // An in_ts of 0 or less means there is no timestamp, so only the text is
                    // shown.
                    Text("💬 Клієнт: ${p.in_text}" + (if (p.in_ts > 0L) " · ${chanTs(p.in_ts)}" else ""), color = EllavelPurple, style = MaterialTheme.typography.bodySmall)
                }
                // Only the first 30 events are drawn, and later ones cannot be reached from this
                // card.
                p.ev.take(30).forEach { e ->
                    Row(verticalAlignment = Alignment.Top) {
                        Text(chanTs(e.ts), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.width(78.dp))
                        // The author is appended only when showBy is set and the event has a
                        // non-blank author.
                        Text(e.text + (if (showBy && e.by.isNotBlank()) " · ${e.by}" else ""), style = MaterialTheme.typography.bodySmall)
                    }
                }
                if (p.crm_id.isNotBlank()) {
                    EllavelOutlinedButton({ onOpenClient(p.crm_id) }) { Text("Відкрити в CRM") }
                }
            }
        }
    }
}

@Composable
fun WebCabinetScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf<String?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    // Each triple is id, title and note. A tab stays only if canWebTab allows its id, and "users"
    // also requires the admin role even when canWebTab allows it.
    val tabs = listOf(
        Triple("crm", "🧠 Карта клієнтів", "CRM у вебі → вигляд «Карта»: дерево за статусами, температурою й джерелом"),
        Triple("myday", "📅 Мій день", "З ким говорив, що написав, що закрив і що ще заплановано"),
        Triple("social", "💬 Соцмережі", "Instagram Direct, Facebook Messenger, WhatsApp"),
        Triple("marketing", "🔀 Автоворонка", "Конвеєр: дзвінок → повідомлення → бот → лендинг → заявка"),
        Triple("overview", "🏠 Огляд", "Повний дашборд кабінету"),
        Triple("users", "👥 Користувачі й права", "Лише для адміністратора"),
    ).filter { UserSession.canWebTab(it.first) && !(it.first == "users" && UserSession.role != "admin") }

    Column(
        Modifier.fillMaxSize().padding(horizontal = Dimens.lg),
        verticalArrangement = Arrangement.spacedBy(Dimens.md),
    ) {
        Text("Веб-кабінет", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = Dimens.lg))
        Text("Вхід без пароля під вашим користувачем, з тими ж правами. Посилання одноразове.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        err.value?.let { Text(it, color = EllavelCoral, style = MaterialTheme.typography.bodySmall) }
        tabs.forEach { (id, title, note) ->
            EllavelCard(Modifier.fillMaxWidth().clickable(enabled = busy.value == null) {
                // The launched block gets the tab id, both state holders and the context.
                scope.launch(block = WebCabinetOpenTabAction(id, busy, err, ctx))
            }) {
                Row(Modifier.padding(Dimens.md), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                        Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    // The spinner appears on the card whose id equals busy, and every other card
                    // shows the arrow.
                    if (busy.value == id) CircularProgressIndicator(Modifier.width(20.dp), strokeWidth = 2.dp)
                    else Text("↗", color = EllavelCoral)
                }
            }
        }
    }
}
