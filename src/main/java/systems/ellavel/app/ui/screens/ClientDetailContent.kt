/*
 * Renders one CRM client as a scrolling column. Most changes leave through the caller's callbacks,
 * while notes, reminders, attachments and channel tabs receive the client id and work from there.
 * Local state is remembered per client.id, so opening another client resets the dialogs, loaded
 * history, extras, Telegram key and file list. Two effects fill the history, extras and Telegram
 * key holders when the client changes. The deals pane and channel tabs reload history and extras
 * after their changes. Statuses that need a reason are routed through CancelReasonDialog, which
 * then sets "canceled".
 */
package systems.ellavel.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ClientExtrasResponse
import systems.ellavel.app.data.ClientHistoryResponse
import systems.ellavel.app.ui.components.AttachmentsSection
import systems.ellavel.app.ui.theme.EllavelCoral
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.crmStatusNeedsReason
import systems.ellavel.app.data.crmStatusTitle
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens

/**
 * The selected client: who it is, status with the cancel reason and the user's own work tag, payment,
 * temperature, what the AI suggests, duplicates and the edit, deal, Viber, archive and delete actions,
 * then its blocks: phones, history, notes, deals,
 * reminders, journey, files and the messages through the client's channels. History, extras and the
 * Telegram dialog are loaded when the card opens (which also marks it opened on the server).
 */
@Composable
internal fun ClientDetailContent(
    client: CrmClient,
    modifier: Modifier,
    duplicates: List<CrmClient>,
    onDeleteDuplicates: () -> Unit,
    onEdit: () -> Unit,
    onSetStatus: (String, String, (Boolean, String) -> Unit) -> Unit,
    onSetPay: (String) -> Unit,
    onQuickTemp: (String) -> Unit,
    onDelete: () -> Unit,
    onCreateDeal: () -> Unit,
    onOpenViber: () -> Unit,
    onArchive: () -> Unit,
    onAiAcceptStatus: (String) -> Unit,
    onAiAcceptNextCall: (String) -> Unit,
    onSetWorkTag: (String) -> Unit,
    onAddPhone: (String) -> Unit,
    onDelPhone: (String) -> Unit,
    onCall: (String) -> Unit,
    onOpenTelegram: (String) -> Unit,
    onAddDeal: () -> Unit,
    onRefresh: () -> Unit,
) {
    // Set by the status row or the AI block when the picked status needs a reason. It resets to
    // closed when the client changes.
    var askReason by remember(client.id) { mutableStateOf(false) }
    // Used only to relaunch the history load from the channel tabs callback, which is not a
    // coroutine.
    val scope = rememberCoroutineScope()
    var subEdit by remember(client.id) { mutableStateOf(false) }
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    val context = LocalContext.current
    // Both holders start as empty responses, so the history block renders a placeholder before
    // loading ends. They are kept as MutableState objects so loadClientDetails can write into
    // them.
    val hist = remember(client.id) { mutableStateOf(ClientHistoryResponse()) }
    val extras = remember(client.id) { mutableStateOf(ClientExtrasResponse()) }
    val tgKey = remember(client.id) { mutableStateOf("") }
    // Seeded from client.files once per client id, with null treated as empty. Later changes
    // arrive through the attachments callback, not from a refreshed client.
    var files by remember(client.id) { mutableStateOf(client.files.orEmpty()) }
    // Also keyed on the stored work tag, so the field is re-seeded when a saved value comes back.
    // For example, typing "vip" and saving makes client.work_tag "vip", which re-seeds the field
    // and hides the save button.
    var workTag by remember(client.id, client.work_tag) { mutableStateOf(client.work_tag) }
    // Each effect restarts on a new client id, cancelling the previous client's load. The two
    // loads run independently of each other.
    LaunchedEffect(client.id) { loadClientDetails(client, hist, extras) }
    LaunchedEffect(client.id) { tgKey.loadTelegramKey(client) }
    // runCatching keeps a missing dialer or SMS app from crashing the screen; the failure is
    // dropped. The trailing Unit makes the lambda return Unit rather than a Result.
    val intent = { action: String, uri: String -> runCatching { context.startActivity(Intent(action, Uri.parse(uri))) }; Unit }
    Column(modifier.verticalScroll(rememberScrollState()).padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        Text(client.name.ifBlank { "Без імені" }, style = MaterialTheme.typography.titleLarge)
        client.getAllPhones().forEach { Text("📞 ${uiPhone(it)}", color = dim) }
        // " · resp" is appended only when resp is not blank.
        Text("Джерело: ${crmSourceLabel(client.source)}" + if (client.resp.isNotBlank()) " · ${client.resp}" else "", color = dim, style = MaterialTheme.typography.bodySmall)
        if (client.service.isNotBlank()) Text("${client.service} · ${formatMoney(client.price)}", style = MaterialTheme.typography.bodyMedium)
        if (client.archived) Text("🗄 В архіві", color = dim)
        Text("Статус", style = MaterialTheme.typography.labelLarge)
        // Statuses that need a reason open the dialog instead of being sent. All others are sent
        // with an empty reason, and their result callback is ignored.
        CrmStatusRow(client.status, { st -> if (crmStatusNeedsReason(st)) askReason = true else onSetStatus(st, "") { _, _ -> } })
        CrmStatusHint(client.status)
        if (client.cancel_reason.isNotBlank()) Text("Причина відмови: ${client.cancel_reason}", color = dim, style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(workTag, { workTag = it }, Modifier.fillMaxWidth(), label = { Text("Мій робочий статус") }, singleLine = true)
        // The button appears only when the trimmed field differs from the stored tag. For example,
        // stored "vip" against a field of "vip " shows no button. The value saved is the trimmed
        // one.
        if (workTag.trim() != client.work_tag) EllavelButton(onClick = { onSetWorkTag(workTag.trim()) }) { Text("Зберегти") }
        Text("Оплата", style = MaterialTheme.typography.labelLarge)
        CrmPayRow(client.pay, onSetPay)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // Tapping the active chip sends "" to clear the temperature; any other chip sends its
            // key.
            listOf("hot" to "🔥", "warm" to "🌤", "cold" to "❄️").forEach { (key, label) ->
                EllavelChip(client.temp == key, { onQuickTemp(if (client.temp == key) "" else key) }) { Text(label) }
            }
        }
        if (client.next_call.isNotBlank()) Text("Наступний дзвінок: ${client.next_call}", style = MaterialTheme.typography.bodySmall)
        if (client.notes.isNotBlank()) Text(client.notes, style = MaterialTheme.typography.bodySmall)
        // An AI status that needs a reason also goes through the cancel dialog, so it ends in
        // onSetStatus rather than onAiAcceptStatus.
        ClientAiBlock(client, { st -> if (crmStatusNeedsReason(st)) askReason = true else onAiAcceptStatus(st) }, onAiAcceptNextCall)
        // The warning shows only when more than one card is listed for the number; a list of one
        // shows nothing.
        if (duplicates.size > 1) {
            Text("🔗 Карток з цим номером: ${duplicates.size}", color = MaterialTheme.colorScheme.error)
            EllavelOutlinedButton(onClick = onDeleteDuplicates) { Text("Видалити дублі") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            EllavelOutlinedButton(onClick = onEdit) { Text("✏️ Змінити") }
            EllavelOutlinedButton(onClick = onCreateDeal) { Text("🤝 Угода") }
            EllavelOutlinedButton(onClick = onOpenViber) { Text("💬 Viber") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            EllavelOutlinedButton(onClick = onArchive) { Text(if (client.archived) "Повернути з архіву" else "🗄 В архів") }
            EllavelOutlinedButton(onClick = onDelete) { Text("Видалити") }
        }
        // The Telegram button stays hidden until the loaded key is non-blank.
        if (tgKey.value.isNotBlank()) EllavelOutlinedButton(onClick = { onOpenTelegram(tgKey.value) }) { Text("✈️ Telegram") }
        // The dial action only opens the dialer with a tel: URI, while onCall is a separate
        // action. SMS uses an smsto: URI.
        ClientPhonesBlock(client, { intent(Intent.ACTION_DIAL, "tel:$it") }, onCall, { intent(Intent.ACTION_SENDTO, "smsto:$it") }, onAddPhone, onDelPhone)
        ClientHistoryBlock(hist.value, extras.value)
        Text("📝 Нотатки", style = MaterialTheme.typography.labelLarge)
        CrmNotesBlock(client.id, client.notes_log)
        Text("🤝 Угоди", style = MaterialTheme.typography.labelLarge)
        // Deal sums and payments come from the history response, so deal changes trigger a reload
        // of history and extras.
        ClientDealsPane(client, hist.value.deals, onChanged = { loadClientDetails(client, hist, extras) }, onOpenDeals = onAddDeal)
        // The subscription button appears only while the subscription is active. It shows the
        // amount and the day of the month.
        if (client.sub_active) EllavelOutlinedButton(onClick = { subEdit = true }) { Text("Підписка: ${formatMoney(client.sub_amount)} · ${client.sub_day} числа") }
        RemindersSection(client.id, client.name, client.phone)
        ClientJourneyBlock(client.phone)
        AttachmentsSection("crm", client.id, files, { files = it })
        // After channel activity, history and extras are reloaded on the remembered scope.
        CrmChannelTabs(client, tgKey.value) { scope.launch { loadClientDetails(client, hist, extras) } }
    }
    // A save in the subscription dialog closes it and asks the caller to refresh the client.
    if (subEdit) SubEditDialog(client, onDismiss = { subEdit = false }) { subEdit = false; onRefresh() }
    // The dialog is prefilled with the current cancel reason. Confirming always sends status
    // "canceled" with the entered reason and ignores the result.
    if (askReason) CancelReasonDialog(client.cancel_reason, onDismiss = { askReason = false }) { reason ->
        askReason = false
        onSetStatus("canceled", reason) { _, _ -> }
    }
}

/** When the client was last in touch, the deals' sums, what happened to the card, its calls and the next payment. */
@Composable
private fun ClientHistoryBlock(hist: ClientHistoryResponse, extras: ClientExtrasResponse) {
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    val small = MaterialTheme.typography.bodySmall
    // Timestamps are in seconds and multiplied by 1000 for Date, so 60 becomes 60000 ms. They are
    // formatted with a Ukrainian locale in the device time zone.
    val at = { ts: Long -> SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("uk")).format(Date(ts * 1000)) }
    Text("🕓 Історія", style = MaterialTheme.typography.labelLarge)
    // A value of zero means unset, and that line is hidden.
    if (hist.last_contact > 0) Text("Останній контакт: ${at(hist.last_contact)}", color = dim, style = small)
    if (hist.next_rem > 0) Text("Наступне нагадування: ${at(hist.next_rem)}", color = dim, style = small)
    if (hist.d_sum > 0) Text("Угоди: ${formatMoney(hist.d_sum)} · сплачено ${formatMoney(hist.d_paid)}", color = dim, style = small)
    // Hidden when next_pay is null; an overdue payment is drawn in coral.
    extras.next_pay?.let { Text("Наступний платіж: ${it.date} · ${formatMoney(it.sum)} ${it.label}", color = if (it.overdue) EllavelCoral else dim, style = small) }
    // Only the first five calls and the first ten events are shown, in the order received.
    extras.calls.take(5).forEach { Text("📞 ${it.date} ${it.time} · ${it.type} · ${it.dur}", color = dim, style = small) }
    hist.events.take(10).forEach { Text("${at(it.ts)} · ${it.text}" + if (it.by.isNotBlank()) " · ${it.by}" else "", style = small) }
    // The placeholder depends only on events and calls; the contact, reminder and sum lines do not
    // count.
    if (hist.events.isEmpty() && extras.calls.isEmpty()) Text("Подій ще немає", color = dim, style = small)
}

/** What the AI made of the client: its summary, and the status and next call it suggests, each to accept. */
@Composable
private fun ClientAiBlock(client: CrmClient, onAcceptStatus: (String) -> Unit, onAcceptNextCall: (String) -> Unit) {
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    val small = MaterialTheme.typography.bodySmall
    // Adds ": note" only when the note is not blank, otherwise nothing.
    val why = { note: String -> if (note.isNotBlank()) ": $note" else "" }
    // Nothing is drawn, not even the heading, when all three AI fields are blank.
    if (client.ai_summary.isBlank() && client.ai_status.isBlank() && client.ai_next.isBlank()) return
    Text("🤖 ШІ", style = MaterialTheme.typography.labelLarge)
    if (client.ai_summary.isNotBlank()) Text(client.ai_summary, style = small)
    // A suggestion shows only while it differs from the current value. Once accepted and
    // refreshed, it disappears.
    if (client.ai_status.isNotBlank() && client.ai_status != client.status) {
        Text("Радить статус «${crmStatusTitle(client.ai_status)}»" + why(client.ai_status_why), color = dim, style = small)
        EllavelOutlinedButton(onClick = { onAcceptStatus(client.ai_status) }) { Text("Прийняти статус") }
    }
    if (client.ai_next.isNotBlank() && client.ai_next != client.next_call) {
        Text("Радить дзвінок ${client.ai_next}" + why(client.ai_next_note), color = dim, style = small)
        EllavelOutlinedButton(onClick = { onAcceptNextCall(client.ai_next) }) { Text("Прийняти дзвінок") }
    }
}
