/*
 * Lists invoices from InvoicesViewModel's ListUi state with pull-to-refresh, and opens a
 * bottom-sheet editor whose target is held in local state. The editor keeps its form fields in
 * remembered state and derives the parsed items and the total on every recomposition. It delegates
 * saving, partial and full payment and reset to the view model, and these buttons are enabled only
 * while vm.busy is false. statusLabel gives the card and the editor the same label and colour for
 * a status.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import systems.ellavel.app.data.Invoice
import systems.ellavel.app.data.InvoiceItemInput
import systems.ellavel.app.data.InvoiceSaveRequest
import systems.ellavel.app.ui.InvoicesViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelWarn

/**
 * Any status other than "paid" or "partial", including an unknown or empty one, shows as unpaid in
 * coral.
 */
private fun statusLabel(status: String) = when (status) {
    "paid" -> "Оплачено" to EllavelGreen
    "partial" -> "Частково" to EllavelWarn
    else -> "Не оплачено" to EllavelCoral
}

/** «Рахунки»: the invoices with their payment state; a tap opens the editor. */
@Composable
fun InvoicesScreen(vm: InvoicesViewModel = viewModel()) {
    // A non-null target keeps the editor sheet open; a target with a null invoice means a new
    // invoice.
    var target by remember { mutableStateOf<InvoiceEditorTarget?>(null) }
    PullToRefreshBox(isRefreshing = vm.refreshing, onRefresh = { vm.pullRefresh() }, modifier = Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
            Row(Modifier.fillMaxWidth().padding(vertical = Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
                Text("Рахунки", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
                EllavelButton(onClick = { target = InvoiceEditorTarget(null) }) { Text("+ Рахунок") }
            }
            // A Ready state with no items shows the empty view instead of an empty list; Failed
            // offers a retry through vm.refresh.
            when (val s = vm.state) {
                is ListUi.Loading -> LoadingView()
                is ListUi.Failed -> ErrorView(s.message, onRetry = { vm.refresh() })
                is ListUi.Ready -> if (s.items.isEmpty()) EmptyView("Рахунків ще немає") else LazyColumn(
                    contentPadding = PaddingValues(bottom = Dimens.xl),
                    verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                ) {
                    // Items are keyed by id so each row keeps its identity across reloads.
                    items(s.items, key = { it.id }) { inv -> InvoiceCard(inv) { target = InvoiceEditorTarget(inv) } }
                }
            }
        }
    }
    // The suggested number for a new invoice is the highest listed number plus one, or 1 when the
    // list is empty or not ready: numbers 3 and 7 give 8.
    target?.let { t ->
        val next = ((vm.state as? ListUi.Ready)?.items?.maxOfOrNull { it.number } ?: 0) + 1
        // For an existing invoice, the view model's copy from vm.find is preferred over the tapped
        // snapshot, which is used only when find returns null. onClose clears target and so
        // removes the sheet.
        InvoiceEditor(vm, t.invoice?.let { vm.find(it.id) ?: it }, next) { target = null }
    }
}

@Composable
private fun InvoiceCard(inv: Invoice, onClick: () -> Unit) {
    val (label, color) = statusLabel(inv.status)
    EllavelCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("№${inv.number} · ${inv.date}", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                StatusPill(label, color)
            }
            Text(inv.buyer_name, style = MaterialTheme.typography.bodyMedium)
            Text("${formatMoney(inv.total)} · сплачено ${formatMoney(inv.paid_amount)}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Sheet that creates or edits an invoice with its items; an existing one also takes payments. */
@Composable
private fun InvoiceEditor(vm: InvoicesViewModel, invoice: Invoice?, nextNumber: Int, onClose: () -> Unit) {
    // These fields are remembered without keys, so they take their starting values only when the
    // editor enters composition; later changes to invoice do not overwrite what the user typed.
    var number by remember { mutableStateOf((invoice?.number ?: nextNumber).toString()) }
    var date by remember { mutableStateOf(invoice?.date ?: LocalDate.now().toString()) }
    var buyer by remember { mutableStateOf(invoice?.buyer_name.orEmpty()) }
    var edrpou by remember { mutableStateOf(invoice?.buyer_edrpou.orEmpty()) }
    // Counter that gives every row a distinct key. It only increases, so a removed row's key is
    // never handed out again.
    var nextKey by remember { mutableStateOf(0L) }
    // Rows are seeded from the invoice's items, with qty and price turned into editable strings.
    val rows = remember {
        mutableStateListOf<InvoiceEditorRow>().apply {
            invoice?.items?.forEach { add(InvoiceEditorRow(nextKey++, it.name, it.qty.toString(), it.price.toString())) }
        }
    }
    var error by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Recomputed on each recomposition: rows with a blank name are dropped and names are trimmed.
    // qty and price accept a comma as the decimal separator and fall back to 1.0 and 0.0 when they
    // do not parse. Example: qty "2,5" and price "100" add 2.5 × 100 = 250 to the total.
    val items = rows.filter { it.name.isNotBlank() }
        .map { InvoiceItemInput(it.name.trim(), it.qty.replace(',', '.').toDoubleOrNull() ?: 1.0, it.price.replace(',', '.').toDoubleOrNull() ?: 0.0) }

    // skipPartiallyExpanded opens the sheet fully; dismissing it calls onClose.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Text(if (invoice == null) "Новий рахунок" else "Рахунок №${invoice.number}", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(number, { number = it }, Modifier.fillMaxWidth(), label = { Text("Номер") }, singleLine = true)
            OutlinedTextField(date, { date = it }, Modifier.fillMaxWidth(), label = { Text("Дата") }, singleLine = true)
            OutlinedTextField(buyer, { buyer = it }, Modifier.fillMaxWidth(), label = { Text("Покупець") }, singleLine = true)
            OutlinedTextField(edrpou, { edrpou = it }, Modifier.fillMaxWidth(), label = { Text("ЄДРПОУ") }, singleLine = true)
            // key(row.key) ties each row's composition to its stable key, so removing a middle row
            // does not move its text-field state onto a neighbour.
            rows.forEachIndexed { i, row -> key(row.key) {
                EllavelCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(Dimens.sm)) {
                        // Each edit replaces the row with a copy, so the snapshot list registers
                        // the change and recomposes.
                        OutlinedTextField(row.name, { rows[i] = rows[i].copy(name = it) }, Modifier.fillMaxWidth(), label = { Text("Позиція") }, singleLine = true)
                        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(row.qty, { rows[i] = rows[i].copy(qty = it) }, Modifier.weight(1f), label = { Text("К-сть") }, singleLine = true)
                            OutlinedTextField(row.price, { rows[i] = rows[i].copy(price = it) }, Modifier.weight(1f), label = { Text("Ціна") }, singleLine = true)
                            TextButton(onClick = { rows.removeAt(i) }) { Text("✕") }
                        }
                    }
                }
            } }
            TextButton(onClick = { rows += InvoiceEditorRow(nextKey++) }) { Text("+ позиція") }
            // Sums qty × price over the filtered items, so rows without a name do not count.
            Text("Разом: ${formatMoney(items.sumOf { it.qty * it.price })}", style = MaterialTheme.typography.titleMedium)
            if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            // Builds the request from the trimmed fields. A new invoice sends an empty id, a
            // number that is not an integer is sent as 0, and mgr_visible keeps the invoice's
            // value or is true for a new invoice. On success the sheet closes; otherwise the
            // reported error is shown, with a fallback message when that error is blank.
            EllavelButton(
                onClick = {
                    val req = InvoiceSaveRequest(invoice?.id.orEmpty(), number.toIntOrNull() ?: 0, date.trim(), buyer.trim(), edrpou.trim(), items, invoice?.mgr_visible ?: true)
                    vm.save(req) { if (it.ok) onClose() else error = it.error.ifBlank { "Не вдалося зберегти" } }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !vm.busy,
            ) { Text("Зберегти") }

            // Shown only for a saved invoice. It reads invoice directly, so the paid amount,
            // status and payment list follow whichever copy is passed in on each recomposition.
            if (invoice != null) {
                val (label, color) = statusLabel(invoice.status)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Сплачено ${formatMoney(invoice.paid_amount)} з ${formatMoney(invoice.total)}", modifier = Modifier.weight(1f))
                    StatusPill(label, color)
                }
                invoice.payments.forEach { p -> Text("${formatMoney(p.amount)} ${p.note}", style = MaterialTheme.typography.labelMedium) }
                OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("Сума оплати") }, singleLine = true)
                OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("Примітка") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    // If the amount does not parse even after a comma is turned into a dot, the
                    // tap does nothing; vm.pay's completion callback clears both fields.
                    EllavelOutlinedButton(
                        onClick = { amount.replace(',', '.').toDoubleOrNull()?.let { a -> vm.pay(invoice.id, a, note.trim()) { amount = ""; note = "" } } },
                        enabled = !vm.busy,
                    ) { Text("Оплатити") }
                    // Full payment and reset take only the invoice id and ignore their completion
                    // callbacks.
                    EllavelOutlinedButton(onClick = { vm.payFull(invoice.id) {} }, enabled = !vm.busy) { Text("Повністю") }
                    EllavelOutlinedButton(onClick = { vm.reset(invoice.id) {} }, enabled = !vm.busy) { Text("Скинути") }
                }
            }
        }
    }
}
