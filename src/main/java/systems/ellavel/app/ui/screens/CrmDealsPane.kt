/*
 * Renders a client's deal history: summary figures, one card per deal, and dialogs for recording a
 * payment, creating a deal, and editing the client's sub_amount and sub_day. ClientDealsPane keeps
 * three pieces of UI state: which deal is being paid, whether the new-deal dialog is open, and a
 * confirmation message. The dialogs report back through callbacks, and the pane then launches
 * action blocks in its coroutine scope that call onChanged. Each dialog passes its MutableState
 * holders for field text, saving and error to its action block, so the block can read the inputs
 * and set those flags outside composition. moneyInput and parseMoney convert between amounts and
 * editable text.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.max

import kotlinx.coroutines.launch

import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.HistDeal
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

/**
 * Any status other than the three listed falls to the potential label with the warning colour, and
 * that includes an empty string. For example, "closed" gives ("Закрита", EllavelPurple).
 */
fun histDealStatus(s: String): Pair<String, Color> = when (s) {
    "active" -> "Активна" to EllavelGreen
    "closed" -> "Закрита" to EllavelPurple
    "cancelled" -> "Скасована" to EllavelTextDim
    else -> "Потенційна" to EllavelWarn
}

private fun kyivToday(): String {
    // сьогоднішня дата за київським часом
    val f = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        // Setting the zone makes the date roll over at Kyiv midnight rather than at the device's
        // midnight. Locale.US keeps the digits ASCII so the result matches the yyyy-MM-dd check in
        // PaymentDialog.
        timeZone = TimeZone.getTimeZone("Europe/Kiev")
    }
    return f.format(Date())
}

/**
 * Whole amounts print without decimals and others print with two: 1500.0 gives "1500" and 12.5
 * gives "12.50". Locale.US forces a dot separator, which parseMoney reads back.
 */
internal fun moneyInput(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(Locale.US, v)

/**
 * Accepts a comma decimal and ASCII-space grouping, so "1 250,5" gives 1250.5. Empty or
 * unparseable text yields 0.0, which both dialogs reject with their amount-must-be-positive
 * errors.
 */
internal fun parseMoney(s: String): Double =
    s.replace(",", ".").replace(" ", "").toDoubleOrNull() ?: 0.0

@Composable
fun ClientDealsPane(
    client: CrmClient,
    deals: List<HistDeal>,
    onChanged: suspend () -> Unit,
    onOpenDeals: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // Kept as a holder, not only through the delegate on the next line, so it can be handed to the
    // refresh-then-pay action, which sets it from inside a coroutine.
    val payForState = remember { mutableStateOf<HistDeal?>(null) }
    var payFor by payForState
    var showNew by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<String?>(null) }

    // сума — без скасованих угод, сплачено — по всіх угодах
    val total = deals.filter { it.status != "cancelled" }.sumOf { it.amount }
    val paid = deals.sumOf { it.paid }

    Column(modifier.padding(top = Dimens.sm), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        if (deals.isNotEmpty()) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                MiniStat("Угод", deals.size.toString(), MaterialTheme.colorScheme.onSurface, Modifier.weight(1f))
                MiniStat("Сума", formatMoney(total), MaterialTheme.colorScheme.onSurface, Modifier.weight(1f))
                MiniStat("Сплачено", formatMoney(paid), EllavelGreen, Modifier.weight(1f))
                // Debt can go negative when payments exceed the non-cancelled total, because paid
                // also counts cancelled deals. The shown value is clamped at 0. Anything at or
                // below 0.009 stays dim, so a residue under a cent, such as total 100 against paid
                // 99.995, is not flagged in coral.
                val debt = total - paid
                MiniStat("Борг", formatMoney(max(0.0, debt)),
                    if (debt > 0.009) EllavelCoral else EllavelTextDim, Modifier.weight(1f))
            }
        } else {
            Text("Угод ще немає", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(vertical = Dimens.sm))
        }

        // Newest deals come first by ts. sortedByDescending builds a new list and leaves the deals
        // parameter unchanged.
        deals.sortedByDescending { it.ts }.forEach { d ->
            val owe = max(0.0, d.amount - d.paid)
            val (lbl, col) = histDealStatus(d.status)
            EllavelCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(d.title.ifBlank { "Без назви" }, Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                        StatusPill(lbl, col)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.md)) {
                        Text("Сума ${formatMoney(d.amount)}", style = MaterialTheme.typography.labelMedium)
                        Text("Сплачено ${formatMoney(d.paid)}", color = EllavelGreen, style = MaterialTheme.typography.labelMedium)
                        if (owe > 0.009 && d.status != "cancelled")
                            Text("Борг ${formatMoney(owe)}", color = EllavelCoral, style = MaterialTheme.typography.labelMedium)
                    }
                    // The payment button needs a real debt, a non-cancelled deal and a non-blank
                    // id. A deal without an id is still listed but cannot be paid from here.
                    if (owe > 0.009 && d.status != "cancelled" && !d.id.isNullOrBlank()) {
                        EllavelOutlinedButton({ payFor = d }) { Text("Внести оплату") }
                    }
                }
            }
        }

        // Only the two dialog callbacks below set msg, and the shown code never clears it. The
        // last confirmation therefore stays visible until the other one replaces it.
        msg?.let { Text(it, color = EllavelGreen, style = MaterialTheme.typography.labelMedium) }

        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            EllavelButton({ showNew = true }) { Text("+ Угода") }
            // The second button is emitted only while UserSession.canRoute("deals") returns true.
            if (UserSession.canRoute("deals"))
                EllavelOutlinedButton(onOpenDeals) { Text("У Контакти") }
        }
    }

    // The dialogs are emitted after the Column. Each stays on screen for as long as its state is
    // non-null or true.
    payFor?.let { deal ->
        PaymentDialog(deal, onDismiss = { payFor = null }) { ok ->
            payFor = null
            // payFor is cleared before this check, so the dialog closes on both success and
            // failure. Only a successful payment sets the message and launches the refresh.
            if (ok) {
                msg = "Оплату внесено"
                scope.launch(block = CrmDealsPaneRefreshAction(onChanged))
            }
        }
    }
    if (showNew) {
        NewDealDialog(client, onDismiss = { showNew = false }) { created ->
            showNew = false
            // Clearing showNew closes the dialog in the same callback that records the
            // confirmation message.
            msg = "Угоду створено"
            // The payment dialog opens for the new deal once onChanged() has finished, so the list
            // already holds it.
            scope.launch(block = CrmDealsPaneRefreshThenPayAction(onChanged, created, payForState))
        }
    }
}

/**
 * A bordered tile with a dim label above a single-line value. The caller's weight modifier makes
 * the four tiles share the row equally.
 */
@Composable
private fun MiniStat(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier.border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 6.dp)
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Text(value, color = color, style = MaterialTheme.typography.labelLarge, maxLines = 1)
    }
}

@Composable
private fun PaymentDialog(deal: HistDeal, onDismiss: () -> Unit, onDone: (Boolean) -> Unit) {
    val scope = rememberCoroutineScope()
    val owe = max(0.0, deal.amount - deal.paid)
    // The amount is prefilled with the outstanding debt, so 250.0 owed shows "250". With nothing
    // owed the field starts empty. remember has no key, so these values are computed once each
    // time the dialog appears.
    var amount by remember { mutableStateOf(if (owe > 0) moneyInput(owe) else "") }
    // Date, note, saving and error are held as state objects so the save action can read the
    // inputs and update the flags after the coroutine starts.
    val dateState = remember { mutableStateOf(kyivToday()) }
    var date by dateState
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val errState = remember { mutableStateOf("") }
    var err by errState
    // Confirm checks two things before launching the save: the parsed amount must be above zero,
    // and the trimmed date must match the four-two-two digit pattern. Each failure sets err and
    // returns without any request.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = !saving, onClick = {
                val amt = parseMoney(amount)
                if (amt <= 0.0) { err = "Сума має бути більше 0"; return@TextButton }
                if (!date.trim().matches(Regex("""^\d{4}-\d{2}-\d{2}$"""))) { err = "Дата у форматі РРРР-ММ-ДД"; return@TextButton }
                // While the request runs, saving disables the button, which stops a second submit
                // of the same payment.
                scope.launch(block = CrmDealsPaneSavePaymentAction(deal, amt, onDone, savingState, dateState, noteState, errState))
            }) { CrmDealsPaneSavePaymentLabel(savingState)(this) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Відміна") } },
        title = { Text("Оплата") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // The header shows the deal title, falling back to "Угода" when the title is
                // blank, followed by the debt computed above.
                Text("${deal.title.ifBlank { "Угода" }} · борг ${formatMoney(owe)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // Editing the amount or the date clears the error. The note field leaves it alone
                // because the note is never validated.
                OutlinedTextField(amount, { amount = it; err = "" },
                    label = { Text("Сума оплати") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(date, { date = it; err = "" },
                    label = { Text("Дата (РРРР-ММ-ДД, Київ)") }, singleLine = true)
                OutlinedTextField(note, { note = it },
                    label = { Text("Підпис (напр. 18.07)") }, singleLine = true)
                if (err.isNotBlank()) Text(err, color = EllavelCoral, style = MaterialTheme.typography.bodySmall)
            }
        },
    )
}

@Composable
private fun NewDealDialog(client: CrmClient, onDismiss: () -> Unit, onCreated: (HistDeal) -> Unit) {
    val scope = rememberCoroutineScope()
    // The title starts from client.service, and the amount starts from client.price only when the
    // price is positive; otherwise the amount field is empty.
    val titleState = remember { mutableStateOf(client.service) }
    var title by titleState
    var amount by remember { mutableStateOf(if (client.price > 0) moneyInput(client.price) else "") }
    val commentState = remember { mutableStateOf("") }
    var comment by commentState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val errState = remember { mutableStateOf("") }
    var err by errState
    // Only the amount is validated here. A blank title is allowed, and the deal card then shows
    // "Без назви" for it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = !saving, onClick = {
                val amt = parseMoney(amount)
                if (amt <= 0.0) { err = "Вкажіть суму угоди"; return@TextButton }
                scope.launch(block = CrmDealsPaneCreateDealAction(client, amt, onCreated, savingState, titleState, commentState, errState))
            }) { CrmDealsPaneCreateDealLabel(savingState)(this) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Відміна") } },
        title = { Text("Нова угода") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // The client line falls back to the phone number, formatted by uiPhone, when the
                // name is blank.
                Text(client.name.ifBlank { uiPhone(client.phone) }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(title, { title = it },
                    label = { Text("Назва угоди") }, singleLine = true)
                OutlinedTextField(amount, { amount = it; err = "" },
                    label = { Text("Сума угоди") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(comment, { comment = it },
                    label = { Text("Коментар") }, singleLine = true)
                Text("Статус угоди рахується з оплат: без оплат — потенційна, є оплата — активна, сплачено все — закрита.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                if (err.isNotBlank()) Text(err, color = EllavelCoral, style = MaterialTheme.typography.bodySmall)
            }
        },
    )
}

@Composable
fun SubEditDialog(client: CrmClient, onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The amount is prefilled from sub_amount through moneyInput, so 0.0 shows as "0" rather than
    // an empty field.
    val amountState = remember { mutableStateOf(moneyInput(client.sub_amount)) }
    var amount by amountState
    // The day is clamped to at least 1, so a stored sub_day of 0 shows as "1". No upper bound is
    // applied here.
    val dayState = remember { mutableStateOf(max(1, client.sub_day).toString()) }
    var day by dayState
    val savingState = remember { mutableStateOf(false) }
    val errState = remember { mutableStateOf("") }
    var err by errState
    // The confirm slot invokes the composable built by CrmDealsPaneSubSaveButton. That composable
    // receives the scope and every state holder, so its validation and saving happen there.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { CrmDealsPaneSubSaveButton(scope, client, onSaved, savingState, amountState, dayState, errState)() },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Відміна") } },
        title = { Text("Платіж і день") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                OutlinedTextField(amount, { amount = it; err = "" },
                    label = { Text("Сума платежу") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                // Editing either field clears the error, the same way the other two dialogs do.
                OutlinedTextField(day, { day = it; err = "" },
                    label = { Text("День місяця") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // This is a hint pointing to the separate edit form, which is where the remaining
                // fields live.
                Text("Пакет, канал і нагадування — у формі «✏️ Редагувати».",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                if (err.isNotBlank()) Text(err, color = EllavelCoral, style = MaterialTheme.typography.bodySmall)
            }
        },
    )
}
