/*
 * Builds the CRM screen: a client list, feed or kanban, the chosen client's pane, the client form,
 * the duplicates wizard and two dialogs about a phone number already in use. CrmScreen keeps every
 * piece of screen state in remembered MutableState holders and passes them to small composable
 * objects that read and write them. From 840 dp of width both panes show side by side and
 * selectedId picks the client. On narrower screens one pane shows at a time and detailSheet holds
 * the opened client. A client requested through CrmDraft.openId opens when the screen enters
 * composition.
 */
package systems.ellavel.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.CRM_STATUS_KEYS
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.CrmFeedRow
import systems.ellavel.app.data.Deal
import systems.ellavel.app.data.DealDraft
import systems.ellavel.app.data.crmPayHex
import systems.ellavel.app.data.crmStatusHex
import systems.ellavel.app.data.crmStatusTitle
import systems.ellavel.app.ui.CrmFeedViewModel
import systems.ellavel.app.ui.CrmViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.crmPhoneKey
import systems.ellavel.app.ui.theme.Dimens

/** Status filter chips of the client list. */
val CRM_STATUSES = CRM_STATUS_KEYS

/**
 * Chip text for a status key, the same title that crmStatusLabel gives.
 */
fun chipLabel(status: String): String = crmStatusTitle(status)

fun crmStatusLabel(status: String): String = crmStatusTitle(status)

/**
 * Status colour built from the value crmStatusHex returns; clientItem paints the status pill with
 * it.
 */
fun crmStatusColor(status: String): Color = Color(crmStatusHex(status))

fun crmPayColor(pay: String): Color = Color(crmPayHex(pay))

/** Where a client came from: key and label, in the form's order. */
val CRM_SOURCES = listOf(
    "other" to "Інше", "lead" to "Заявка з сайту", "sitechat" to "Чат на сайті", "viber" to "Viber",
    "telegram" to "Telegram", "call" to "Дзвінок", "instagram" to "Instagram", "facebook" to "Facebook",
    "referral" to "Рекомендація",
)

/**
 * Unknown keys show as they are: "viber" gives "Viber", while "x" gives "x".
 */
fun crmSourceLabel(source: String): String = CRM_SOURCES.firstOrNull { it.first == source }?.second ?: source

/** CRM: the client list, feed or kanban, the selected client, the client form and the duplicates. */
@Composable
fun CrmScreen(onOpenDeals: () -> Unit, onOpenChat: (String) -> Unit, onOpenTgChat: (String) -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so it outlives
    // recomposition and configuration changes.
    val vm: CrmViewModel = viewModel()
    val context = LocalContext.current
    // Recomputed from the configuration, so a rotation or resize can switch between one and two
    // panes.
    val wide = LocalConfiguration.current.screenWidthDp >= 840
    // Saveable, so the selection survives recreation, while detailSheet below uses plain remember
    // and is lost then.
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    val detailSheet = remember { mutableStateOf<CrmClient?>(null) }
    // Non-null opens ClientFormSheet with this client as its start value; an empty CrmClient()
    // means a new client.
    val form = remember { mutableStateOf<CrmClient?>(null) }
    val dupsWizard = remember { mutableStateOf(false) }
    val crmView = rememberSaveable { mutableStateOf("list") }
    // Holds the id and name of the card that already has a phone the user tried to add; non-null
    // shows the "Номер зайнятий" dialog.
    val phoneClash = remember { mutableStateOf<Pair<String, String>?>(null) }
    val dupAlert = remember { mutableStateOf<DupAlertInfo?>(null) }

    // Keyed on Unit, so it runs once each time the screen enters composition, using the wide value
    // of that moment.
    LaunchedEffect(Unit, block = CrmScreenOpenDraftClient(vm, wide, selectedId, detailSheet))
    // The client pane clears the selection when its client goes (archive, delete); the narrow view closes with it.
    val paneSelection = remember {
        // Reads go straight to selectedId, so readers still recompose on its changes. Writing null
        // also drops detailSheet. component1 and component2 let callers destructure it like
        // Compose's own states, and that setter goes through value too.
        object : MutableState<String?> {
            override var value: String?
                get() = selectedId.value
                set(v) { selectedId.value = v; if (v == null) detailSheet.value = null }
            override fun component1() = value
            override fun component2(): (String?) -> Unit = { value = it }
        }
    }

    // Fetches the client by id and shows it in the pane when wide, or in detailSheet when narrow;
    // a null result changes nothing.
    val open: (String) -> Unit = { id ->
        vm.openById(id) { c -> if (c != null) { if (wide) selectedId.value = c.id else detailSheet.value = c } }
    }
    // A row linked to a card opens that card. Before that, CrmDraft.openChannel gets the first of
    // last_ch and in_ch that clientChannelFromFeed maps, or null. A row without crm_id opens a
    // new-client form filled from its name, phone and source, with "other" for a blank source.
    val openFeedRow: (CrmFeedRow) -> Unit = { row ->
        if (row.crm_id.isNotBlank()) { CrmDraft.openChannel = listOf(row.last_ch, row.in_ch).firstOrNull { clientChannelFromFeed(it) != null }; open(row.crm_id) }
        else form.value = CrmClient(name = row.name, phone = row.phone, source = row.source.ifBlank { "other" })
    }
    // Empty unless the list is ListUi.Ready.
    val items = (vm.state as? ListUi.Ready)?.items.orEmpty()
    // Narrow screens prefer detailSheet's client. For example, with selectedId "7" and detailSheet
    // holding "9", a narrow screen shows 9 and a wide one shows 7.
    val shownId = if (wide) selectedId.value else detailSheet.value?.id ?: selectedId.value
    // The list's copy wins, so the pane shows current list data. On a narrow screen, a client
    // missing from the loaded list still shows from detailSheet; on a wide screen it shows
    // nothing.
    val shown = items.firstOrNull { it.id == shownId } ?: detailSheet.value?.takeIf { !wide }
    // Client pane. createDeal leaves a prefilled Deal in DealDraft.pending before switching to
    // deals. Chat actions keep only digits, so "+1 (23) 45" becomes "12345". A failed addPhone
    // looks up another card with the same phone key and, if one is found, raises the clash dialog.
    val selected = CrmSelectedClientContent(
        shown, vm, context,
        createDeal = { c ->
            DealDraft.pending = Deal(client_name = c.name, phone = c.phone, source = c.source, crm_id = c.id)
            onOpenDeals()
        },
        openViber = { c -> onOpenChat(c.phone.filter(Char::isDigit)) },
        addPhone = { c, p ->
            vm.addPhone(c.id, p) { r ->
                if (!r.ok) vm.firstWithPhone(crmPhoneKey(p), c.id)?.let { phoneClash.value = it.id to it.name }
            }
        },
        delPhone = { c, p -> vm.delPhone(c.id, p) {} },
        openViberPhone = { p -> onOpenChat(p.filter(Char::isDigit)) },
        onOpenTelegram = onOpenTgChat,
        openClientDeals = { c -> DealDraft.openQuery = c.name.ifBlank { c.phone }; onOpenDeals() },
        selectedId = paneSelection,
        form = form,
    )
    // Left pane over the same holders; opening a deal stores its id in DealDraft.openId before
    // switching screens.
    val list = CrmScreenListPane(
        vm, openFeedRow, { id -> DealDraft.openId = id; onOpenDeals() }, { p -> onOpenChat(p.filter(Char::isDigit)) },
        selectedId, form, dupsWizard, crmView,
    )

    Box(Modifier.fillMaxSize()) {
        when {
            // Weights split the width: 1000 dp gives a 450 dp list and a 550 dp client pane.
            wide -> Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(0.45f)) { list() }
                Box(Modifier.weight(0.55f)) { selected() }
            }
            // On a narrow screen with a client, the client replaces the list. Back and the button
            // both clear selectedId and detailSheet, which brings the list back. The BackHandler
            // only acts while this branch is composed.
            shown != null -> {
                BackHandler { selectedId.value = null; detailSheet.value = null }
                Column(Modifier.fillMaxSize()) {
                    TextButton(onClick = { selectedId.value = null; detailSheet.value = null }) { Text("← До списку") }
                    Box(Modifier.weight(1f)) { selected() }
                }
            }
            else -> list()
        }
        // A duplicate phone reported by the form goes to dupAlert, and the form stays open under
        // the dialog.
        form.value?.let { initial ->
            ClientFormSheet(initial, vm, onClose = { form.value = null }, onDup = { dupAlert.value = it })
        }
        if (dupsWizard.value) CrmDupsWizard(vm, onClose = { dupsWizard.value = false })
    }

    // "Save anyway" appears only when info.allowForce is set; it resaves info.req with
    // info.nextCall and closes the form only on success. "Open card" closes both the dialog and
    // the form before opening the existing client.
    dupAlert.value?.let { info ->
        AlertDialog(
            onDismissRequest = { dupAlert.value = null },
            title = { Text("Такий номер уже є") },
            text = { CrmScreenDupAlertText(info)() },
            confirmButton = {
                if (info.allowForce) TextButton(onClick = {
                    dupAlert.value = null
                    vm.save(info.req, info.nextCall) { ok -> if (ok) form.value = null }
                }) { Text("Зберегти все одно") }
            },
            dismissButton = {
                Row {
                    TextButton(onClick = { dupAlert.value = null; form.value = null; open(info.existingId) }) { Text("Відкрити картку") }
                    TextButton(onClick = { dupAlert.value = null }) { Text("Скасувати") }
                }
            },
        )
    }
    // Raised by a failed addPhone; the pair destructures into the other card's id and name.
    phoneClash.value?.let { (otherId, otherName) ->
        AlertDialog(
            onDismissRequest = { phoneClash.value = null },
            title = { Text("Номер зайнятий") },
            text = { CrmScreenClashText(otherName)() },
            confirmButton = { CrmScreenOpenClashCardButton(vm, otherId, wide, phoneClash, selectedId, detailSheet)() },
            dismissButton = { CrmScreenClashCancelButton(phoneClash)() },
        )
    }
}

/** The left pane: the client list, the feed or the kanban, as [crmView] says. */
@Composable
internal fun CrmListPane(
    vm: CrmViewModel,
    selectedId: String?,
    onSelect: (CrmClient) -> Unit,
    onAdd: () -> Unit,
    onDups: () -> Unit,
    crmView: String,
    onChangeView: (String) -> Unit,
    openFeedRow: (CrmFeedRow) -> Unit,
    openDeal: (String) -> Unit,
    openViberPhone: (String) -> Unit,
) {
    // The list also stands in for a feed or kanban view the user's rights don't allow, for example
    // a saved "kanban" without that right. Returning early means CrmFeedViewModel is never
    // requested then.
    if (crmView == "list" || !UserSession.canCrmTab(crmView)) {
        Box(Modifier.fillMaxSize()) { CrmListPaneContent(vm, selectedId, onSelect, crmView, onChangeView, onDups, onAdd) }
        return
    }
    val feedVm: CrmFeedViewModel = viewModel()
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
        Row(Modifier.fillMaxWidth().padding(top = Dimens.lg, bottom = Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
            Text("CRM", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(end = Dimens.md))
            CrmViewSwitcher(crmView, onChangeView, Modifier.weight(1f))
        }
        // Any other allowed view draws the feed.
        if (crmView == "kanban") CrmKanbanPane(feedVm, openFeedRow)
        else CrmFeedPane(feedVm, openFeedRow, openDeal, openViberPhone)
    }
}

/** List, feed or kanban; the views the user's CRM rights allow. */
@Composable
fun CrmViewSwitcher(crmView: String, onChangeView: (String) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(Dimens.xs)) {
        // The list chip always shows; feed and kanban show only when UserSession.canCrmTab allows
        // them.
        listOf("list" to "Список", "feed" to "Стрічка", "kanban" to "Канбан")
            .filter { (key, _) -> key == "list" || UserSession.canCrmTab(key) }
            .forEach { (key, label) -> EllavelChip(crmView == key, { onChangeView(key) }) { Text(label) } }
    }
}

/** One client of the list: name, phone, status, payment and how many cards share the number. */
@Composable
fun clientItem(c: CrmClient, dups: Map<String, Int>, selectedId: String?, onSelect: (CrmClient) -> Unit) {
    // Only the selected card gets a 1 dp primary border, shaped like the card.
    val border = if (c.id == selectedId) Modifier.border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(Dimens.cardRadius)) else Modifier
    EllavelCard(border.fillMaxWidth().clickable { onSelect(c) }) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                Text(c.name.ifBlank { "Без імені" }, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, maxLines = 1)
                StatusPill(crmStatusLabel(c.status), crmStatusColor(c.status))
                PayPill(c.pay)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                Text(uiPhone(c.phone), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // dups maps a crmPhoneKey to how many cards share it, counting this one. An absent
                // key counts as 0, and the mark shows from 2, as in "дублів: 2".
                val n = dups[crmPhoneKey(c.phone)] ?: 0
                if (n > 1) Text("🔗 дублів: $n", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                if (c.service.isNotBlank()) Text(c.service, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
    }
}
