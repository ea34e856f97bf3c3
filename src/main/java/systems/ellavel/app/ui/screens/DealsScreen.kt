/*
 * Shows one month of deals with a summary strip, a month picker and a local text search, and hosts
 * the sheets and dialogs that create, edit, pay and delete deals. DealsScreen holds four nullable
 * Deal states. The card actions set one of them, the matching DealForm, PaymentSheet or Confirm is
 * shown while it is non-null, and setting it back to null closes it. Writes go through
 * DealsViewModel with a result callback: an ok result closes the overlay, and otherwise the error
 * text is shown inside it. Hand-off values in DealDraft are read and cleared on first composition.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import java.time.ZoneId
import systems.ellavel.app.data.Deal
import systems.ellavel.app.data.DealDraft
import systems.ellavel.app.data.DealOpResponse
import systems.ellavel.app.data.DealPayment
import systems.ellavel.app.data.DealPaymentSaveRequest
import systems.ellavel.app.data.DealSaveRequest
import systems.ellavel.app.data.ScheduleInput
import systems.ellavel.app.ui.DealsViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.KpiStrip
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen

/**
 * «Угоди»: the month's deals with its summary. A draft left in [DealDraft.pending] opens as a new
 * deal; a query left in [DealDraft.openQuery] searches all months, and a deal id left in
 * [DealDraft.openId] opens that deal from all months. [onOpenDeal] gets the client's
 * phone for its Viber chat.
 */
@Composable
fun DealsScreen(onOpenDeal: (String) -> Unit, onOpenPipeline: () -> Unit, vm: DealsViewModel = viewModel()) {
    // The also block captures DealDraft.pending and then clears it inside remember, so a draft
    // opens the form only once and a later visit to the screen starts without it.
    val formDeal = remember { mutableStateOf(DealDraft.pending.also { DealDraft.pending = null }) }
    // Each of these holds the deal targeted by an overlay; a non-null value shows that overlay
    // below, and null hides it.
    val payDeal = remember { mutableStateOf<Deal?>(null) }
    val delDeal = remember { mutableStateOf<Deal?>(null) }
    // delPay is set to a copy of the deal whose payments list holds just the payment to delete,
    // which is what d.payments.single() below relies on.
    val delPay = remember { mutableStateOf<Deal?>(null) }
    // Runs once: a pending query is taken, cleared from DealDraft and also switches the view model
    // to month key "" before filtering starts; with no pending query the field starts as "".
    var query by remember { mutableStateOf(DealDraft.openQuery?.also { DealDraft.openQuery = null; vm.selectMonth("") }.orEmpty()) }
    // Whether the month dropdown is expanded.
    var months by remember { mutableStateOf(false) }
    // A pending deal id is taken and cleared the same way, and it stays set here until a Ready
    // list contains that id (see the LaunchedEffect below).
    var openId by remember { mutableStateOf(DealDraft.openId?.also { DealDraft.openId = null; vm.selectMonth("") }) }
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Угоди", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
            TextButton(onClick = onOpenPipeline) { Text("CRM") }
            // Opens DealForm on a Deal built with its default values; the form takes its title and
            // the saved id from that deal.
            EllavelButton(onClick = { formDeal.value = Deal() }) { Text("+ Угода") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                // Label is the option whose key equals vm.month; when no option matches, the raw
                // vm.month text is shown instead.
                TextButton(onClick = { months = true }) { Text(DealsViewModel.monthOptions().firstOrNull { it.first == vm.month }?.second ?: vm.month) }
                DropdownMenu(expanded = months, onDismissRequest = { months = false }) {
                    // monthOptions() yields (key, label) pairs; picking one closes the menu and
                    // then passes the key to selectMonth.
                    DealsViewModel.monthOptions().forEach { (key, label) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { months = false; vm.selectMonth(key) })
                    }
                }
            }
            // The query only filters the already loaded items below; typing does not call the view
            // model.
            OutlinedTextField(query, { query = it }, Modifier.weight(1f), placeholder = { Text("Пошук угоди…") }, singleLine = true)
        }
        // The KPI strip appears only while vm.summary is non-null, independent of the list state.
        vm.summary?.let { s ->
            KpiStrip(listOf(
                Triple("Угод", s.deals.toString(), MaterialTheme.colorScheme.onSurface),
                Triple("Сума", formatMoney(s.amount), EllavelBlue),
                Triple("Оплачено", formatMoney(s.paid), EllavelGreen),
                Triple("Залишок", formatMoney(s.remaining), EllavelCoral),
            ))
        }
        when (val s = vm.state) {
            is ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(s.message, onRetry = { vm.refresh() })
            is ListUi.Ready -> {
                // Keyed on s, so it runs again whenever a new Ready state arrives. If an item
                // matches openId, the form opens on it and openId is cleared; if none matches,
                // openId is kept and the next Ready state tries again.
                LaunchedEffect(s) { s.items.firstOrNull { it.id == openId }?.let { openId = null; formDeal.value = it } }
                val q = query.trim()
                // A blank query keeps every item; otherwise a deal stays if client_name, phone or
                // title contains it, ignoring case. For example, " ivan " is trimmed to "ivan" and
                // matches the client "Ivanenko".
                val shown = s.items.filter { d -> q.isEmpty() || listOf(d.client_name, d.phone, d.title).any { it.contains(q, ignoreCase = true) } }
                // The item content is rebuilt only when shown changes; the four state holders it
                // captures are the same remembered objects on every composition.
                val item = remember(shown) {
                    DealsScreenDealItem(
                        shown, { d -> onOpenDeal(d.phone.filter(Char::isDigit)) }, formDeal, payDeal, delDeal, delPay,
                    )
                }
                // The same empty view covers both a month with no deals and a query that matches
                // none.
                if (shown.isEmpty()) EmptyView("Угод немає")
                else LazyColumn(contentPadding = PaddingValues(bottom = Dimens.xl), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    // Items are keyed by deal id, so ids in shown must be unique; LazyColumn
                    // rejects duplicate keys.
                    items(shown.size, key = { shown[it].id }) { item(this, it) }
                }
            }
        }
    }
    // The overlays sit outside the Column, so they render over any list state; each close callback
    // resets its own state to null.
    formDeal.value?.let { DealForm(vm, it) { formDeal.value = null } }
    payDeal.value?.let { PaymentSheet(vm, it) { payDeal.value = null } }
    // The prompt names the deal by title, or by the client name when the title is blank.
    delDeal.value?.let { d ->
        Confirm("Видалити угоду «${d.title.ifBlank { d.client_name }}»?", delDeal) { vm.delete(d.id, it) }
    }
    delPay.value?.let { d ->
        val p = d.payments.single()
        // The request carries both the deal id and the payment id; the dialog stays open until the
        // callback reports the result.
        Confirm("Видалити оплату ${formatMoney(p.amount)} від ${p.date}?", delPay) { vm.deletePayment(d.id, p.id, it) }
    }
}

/** Asks to confirm a deletion; the dialog closes once [delete] has its answer. */
@Composable
private fun Confirm(text: String, target: MutableState<Deal?>, delete: ((DealOpResponse) -> Unit) -> Unit) {
    // The error lives inside the dialog, so it is dropped when the dialog leaves composition after
    // its target is cleared.
    var error by remember { mutableStateOf("") }
    // Dismissing or cancelling only clears the target, and nothing is deleted. Confirming calls
    // delete: ok clears the target, which closes the dialog, and a failure shows the server error
    // or a fallback text.
    AlertDialog(
        onDismissRequest = { target.value = null },
        text = { Column { Text(text); if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error) } },
        confirmButton = { TextButton(onClick = { delete { r -> if (r.ok) target.value = null else error = r.error.ifBlank { "Не вдалося видалити" } } }) { Text("Видалити") } },
        dismissButton = { TextButton(onClick = { target.value = null }) { Text("Скасувати") } },
    )
}

/** One deal: sums and status, the schedule with its statuses, the payments, and its actions. */
@Composable
fun DealCard(
    deal: Deal,
    onOpenViber: (Deal) -> Unit,
    onEdit: () -> Unit,
    onPay: () -> Unit,
    onDelete: () -> Unit,
    onDeletePayment: (DealPayment) -> Unit,
) {
    // The status label and colour come from histDealStatus; the overdue pill is added beside it
    // when hasOverdue is set.
    val (label, color) = histDealStatus(deal.status)
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(deal.title.ifBlank { "Угода" }, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                if (deal.hasOverdue) StatusPill("Прострочено", EllavelCoral)
                StatusPill(label, color)
            }
            // Blank parts are dropped before joining, so the line shows one value with no
            // separator, or is empty when both are blank.
            Text(listOf(deal.client_name, deal.phone).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
            Text("${formatMoney(deal.amount)} · сплачено ${formatMoney(deal.paid_amount)} · залишок ${formatMoney(deal.remaining)}", style = MaterialTheme.typography.labelMedium, color = dim)
            deal.schedule.forEach { s ->
                val (word, c) = when (s.status) { "paid" -> "сплачено" to EllavelGreen; "overdue" -> "прострочено" to EllavelCoral; else -> "очікується" to dim }
                Text("Графік ${s.due_date}: ${formatMoney(s.amount)} · $word", style = MaterialTheme.typography.labelMedium, color = c)
            }
            deal.payments.forEach { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Оплата ${p.date}: ${formatMoney(p.amount)} ${p.note}", style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                    // Hands this exact payment to onDeletePayment, which opens the confirmation
                    // rather than deleting at once.
                    TextButton(onClick = { onDeletePayment(p) }) { Text("✕") }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                TextButton(onClick = onPay) { Text("Оплата") }
                TextButton(onClick = onEdit) { Text("Змінити") }
                // The Viber action is offered only when the deal has a phone.
                if (deal.phone.isNotBlank()) TextButton(onClick = { onOpenViber(deal) }) { Text("Viber") }
                TextButton(onClick = onDelete) { Text("Видалити угоду") }
            }
        }
    }
}

/** Sheet that creates or edits a deal with its payment schedule. */
@Composable
private fun DealForm(vm: DealsViewModel, deal: Deal, onClose: () -> Unit) {
    // Fields are seeded from deal once; remember has no key, so the user's edits survive
    // recomposition.
    var client by remember { mutableStateOf(deal.client_name) }
    var phone by remember { mutableStateOf(deal.phone) }
    var title by remember { mutableStateOf(deal.title) }
    // Positive sums show rounded to whole units, for example 1250.6 becomes "1251"; zero or less
    // leaves the field empty for typing.
    var amount by remember { mutableStateOf(if (deal.amount > 0) "%.0f".format(deal.amount) else "") }
    var profit by remember { mutableStateOf(if (deal.gross_profit > 0) "%.0f".format(deal.gross_profit) else "") }
    var responsible by remember { mutableStateOf(deal.responsible) }
    var comment by remember { mutableStateOf(deal.comment) }
    // Each row keeps its schedule_id so the save request carries it back; row amounts are always
    // formatted, so a zero amount shows as "0" rather than empty.
    val schedule = remember { mutableStateListOf<SchedRowState>().apply { deal.schedule.forEach { add(SchedRowState(it.schedule_id, it.due_date, "%.0f".format(it.amount))) } } }
    var error by remember { mutableStateOf("") }
    // skipPartiallyExpanded opens the sheet fully, since the form is long.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // The column scrolls because the schedule rows can make it taller than the sheet.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // A blank id titles the sheet as a new deal.
            Text(if (deal.id.isBlank()) "Нова угода" else "Угода", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(client, { client = it }, Modifier.fillMaxWidth(), label = { Text("Клієнт") }, singleLine = true)
            OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Телефон") }, singleLine = true)
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Назва") }, singleLine = true)
            OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("Сума угоди") }, singleLine = true)
            OutlinedTextField(profit, { profit = it }, Modifier.fillMaxWidth(), label = { Text("Валовий прибуток") }, singleLine = true)
            OutlinedTextField(responsible, { responsible = it }, Modifier.fillMaxWidth(), label = { Text("Відповідальний") }, singleLine = true)
            OutlinedTextField(comment, { comment = it }, Modifier.fillMaxWidth(), label = { Text("Коментар") })
            schedule.forEachIndexed { i, s ->
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(s.due, { s.due = it }, Modifier.weight(1f), label = { Text("Дата платежу") }, singleLine = true)
                    OutlinedTextField(s.amt, { s.amt = it }, Modifier.weight(1f), label = { Text("Сума платежу") }, singleLine = true)
                    // Removes the row at its index in this pass; the list recomposes after
                    // removal, so the other rows get new indexes.
                    TextButton(onClick = { schedule.removeAt(i) }) { Text("✕") }
                }
            }
            // A new row has no schedule id, date or amount; the user fills in the date and amount.
            TextButton(onClick = { schedule += SchedRowState("", "", "") }) { Text("+ платіж у графіку") }
            if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            EllavelButton(
                onClick = {
                    val plan = schedule.map { s -> ScheduleInput(s.scheduleId, s.due.trim(), parseMoney(s.amt)) }
                    val req = DealSaveRequest(
                        deal.id, client.trim(), phone.trim(), deal.source, deal.crm_id, title.trim(), parseMoney(amount),
                        parseMoney(profit), responsible.trim(), comment.trim(), plan, deal.mgr_visible, deal.mgr_pct,
                    )
                    vm.save(req) { if (it.ok) onClose() else error = it.error.ifBlank { "Не вдалося зберегти" } }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !vm.busy,
            ) { Text("Зберегти") }
        }
    }
}

/** Sheet that records a payment on a deal; the date is the Kyiv day, YYYY-MM-DD. */
@Composable
private fun PaymentSheet(vm: DealsViewModel, deal: Deal, onClose: () -> Unit) {
    // Prefills the whole remaining balance, for example remaining 3000.0 gives "3000"; with
    // nothing remaining the field starts empty.
    var amount by remember { mutableStateOf(if (deal.remaining > 0) "%.0f".format(deal.remaining) else "") }
    // Today's date in the Europe/Kiev zone is computed once per opening of the sheet; the user can
    // edit it, and it is sent trimmed without checks.
    var date by remember { mutableStateOf(LocalDate.now(ZoneId.of("Europe/Kiev")).toString()) }
    var note by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            Text("Оплата: ${deal.title.ifBlank { deal.client_name }}", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("Сума оплати") }, singleLine = true)
            OutlinedTextField(date, { date = it }, Modifier.fillMaxWidth(), label = { Text("Дата") }, singleLine = true)
            OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("Примітка") }, singleLine = true)
            if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            EllavelOutlinedButton(
                onClick = {
                    val a = parseMoney(amount)
                    if (a <= 0) error = "Вкажіть суму"
                    else vm.addPayment(DealPaymentSaveRequest(deal.id, a, date.trim(), note.trim())) {
                        // Success closes the sheet; a failure keeps it open and shows the server
                        // error or a fallback.
                        if (it.ok) onClose() else error = it.error.ifBlank { "Не вдалося зберегти" }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !vm.busy,
            ) { DealsScreenPaymentButtonContent(vm.busy)(this) }
        }
    }
}
