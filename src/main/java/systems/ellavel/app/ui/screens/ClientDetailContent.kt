package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.crmStatusNeedsReason
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens

/**
 * The selected client: who it is, status with the cancel reason, payment, temperature, duplicates and
 * the edit, deal, Viber, archive and delete actions. The card's blocks (phones, notes, deals, reminders,
 * journey, files, channels) are not in this pane yet; their callbacks are taken and not used.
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
    var askReason by remember(client.id) { mutableStateOf(false) }
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    Column(modifier.verticalScroll(rememberScrollState()).padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        Text(client.name.ifBlank { "Без імені" }, style = MaterialTheme.typography.titleLarge)
        client.getAllPhones().forEach { Text("📞 ${uiPhone(it)}", color = dim) }
        Text("Джерело: ${crmSourceLabel(client.source)}" + if (client.resp.isNotBlank()) " · ${client.resp}" else "", color = dim, style = MaterialTheme.typography.bodySmall)
        if (client.service.isNotBlank()) Text("${client.service} · ${formatMoney(client.price)}", style = MaterialTheme.typography.bodyMedium)
        if (client.archived) Text("🗄 В архіві", color = dim)
        Text("Статус", style = MaterialTheme.typography.labelLarge)
        CrmStatusRow(client.status, { st -> if (crmStatusNeedsReason(st)) askReason = true else onSetStatus(st, "") { _, _ -> } })
        CrmStatusHint(client.status)
        if (client.cancel_reason.isNotBlank()) Text("Причина відмови: ${client.cancel_reason}", color = dim, style = MaterialTheme.typography.bodySmall)
        Text("Оплата", style = MaterialTheme.typography.labelLarge)
        CrmPayRow(client.pay, onSetPay)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            listOf("hot" to "🔥", "warm" to "🌤", "cold" to "❄️").forEach { (key, label) ->
                EllavelChip(client.temp == key, { onQuickTemp(if (client.temp == key) "" else key) }) { Text(label) }
            }
        }
        if (client.next_call.isNotBlank()) Text("Наступний дзвінок: ${client.next_call}", style = MaterialTheme.typography.bodySmall)
        if (client.notes.isNotBlank()) Text(client.notes, style = MaterialTheme.typography.bodySmall)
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
    }
    if (askReason) CancelReasonDialog(client.cancel_reason, onDismiss = { askReason = false }) { reason ->
        askReason = false
        onSetStatus("canceled", reason) { _, _ -> }
    }
}
