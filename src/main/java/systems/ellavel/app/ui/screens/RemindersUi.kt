/*
 * Shows a client's reminders as a card and provides a dialog for creating a new one.
 * RemindersSection asks the view model to load reminders for crmId and shows a loading, empty or
 * list state. It sends cancel, delete and create actions back to the view model, and keeps the
 * form open until create reports success. ReminderFormDialog stores the picked day as UTC-midnight
 * millis, as the Material date picker uses them, and keeps hour and minute apart; it recombines
 * them into local epoch seconds on each recomposition. Saving an auto-send on Viber or SMS needs a
 * second confirmation, and small helpers map status, send-status and channel keys to Ukrainian
 * labels and theme colors.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.ui.RemindersViewModel
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

// Reminder channel key to display label.
private val REM_CHANNELS = listOf("manual" to "Manual", "viber" to "Viber", "sms" to "SMS")
/**
 * An unknown or empty channel key falls back to the "Manual" label, so rows never show a raw key.
 */
private fun remChannelLabel(c: String): String =
    REM_CHANNELS.firstOrNull { it.first == c }?.second ?: "Manual"

/**
 * Any status other than "notified" or "canceled", including an empty string, is shown as scheduled
 * in coral.
 */
private fun remStatusMeta(s: String): Pair<String, Color> = when (s) {
    "notified" -> "Сповіщено" to EllavelGreen
    "canceled" -> "Скасовано" to EllavelTextDim
    else       -> "Заплановано" to EllavelCoral
}

// Auto-send status label and color; null when the reminder has no send status.
private fun remSendMeta(s: String): Pair<String, Color>? = when (s) {
    "pending" -> "Очікує" to EllavelWarn
    "sent"    -> "Надіслано" to EllavelGreen
    "error"   -> "Помилка" to EllavelCoral
    "sending" -> "Надсилається" to EllavelBlue
    else      -> null
}

/**
 * Takes epoch seconds, so a value of 90 becomes 90000 ms for Date. SimpleDateFormat formats in the
 * device's default time zone here.
 */
private fun remFormatAt(epochSec: Long): String {
    // Zero or negative timestamps show a dash instead of a date near the epoch.
    if (epochSec <= 0L) return "—"
    return java.text.SimpleDateFormat("dd.MM.yyyy HH:mm", java.util.Locale("uk"))
        .format(java.util.Date(epochSec * 1000))
}

@Composable
fun RemindersSection(
    crmId: String,
    clientName: String,
    phone: String,
    modifier: Modifier = Modifier,
    vm: RemindersViewModel = viewModel(),
) {
    // Keyed on crmId, so the effect restarts and reloads only when the client changes, not on
    // every recomposition.
    LaunchedEffect(crmId) { vm.load(crmId) }
    // Plain remember, so an open form is dropped on configuration change.
    var showForm by remember { mutableStateOf(false) }

    EllavelCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.lg),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Нагадування",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                TextButton(onClick = { showForm = true }) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                }
            }

            when {
                // The loading text replaces the list only while it is empty, so a reload keeps
                // already loaded rows on screen.
                vm.loading && vm.reminders.isEmpty() -> Text(
                    "Завантаження…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                vm.reminders.isEmpty() -> Text(
                    "Немає нагадувань",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                else -> vm.reminders.forEach { rem ->
                    ReminderRow(
                        reminder = rem,
                        onCancel = { vm.cancel(rem.id) },
                        onDelete = { vm.delete(rem.id) },
                    )
                }
            }
        }
    }

    // The save callback closes the dialog only when create reports ok; on failure the dialog stays
    // open with everything the user entered.
    if (showForm) {
        ReminderFormDialog(
            saving = vm.saving,
            clientName = clientName,
            onDismiss = { showForm = false },
            onSave = { at, channel, text, autoSend ->
                vm.create(crmId, clientName, phone, at, text, channel, autoSend) { ok ->
                    if (ok) showForm = false
                }
            },
        )
    }
}

@Composable
private fun ReminderRow(
    reminder: systems.ellavel.app.data.Reminder,
    onCancel: () -> Unit,
    onDelete: () -> Unit,
) {
    // Labels, colors and the formatted time are derived from the reminder's raw string and
    // epoch-second fields on each recomposition.
    val (statusLabel, statusColor) = remStatusMeta(reminder.status)
    val dtStr = remFormatAt(reminder.reminder_at)
    val sendMeta = remSendMeta(reminder.send_status)

    Column(Modifier.fillMaxWidth().padding(vertical = Dimens.xs), verticalArrangement = Arrangement.Top) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            StatusPill(statusLabel, statusColor)
            Text(dtStr, modifier = Modifier.weight(1f).padding(start = Dimens.sm), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Surface(shape = RoundedCornerShape(50), color = EllavelPurple.copy(alpha = 0.15f)) {
                Text(remChannelLabel(reminder.channel), modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = EllavelPurple, style = MaterialTheme.typography.labelSmall)
            }
            // Cancel is offered only for status "scheduled"; delete is offered for every status.
            if (reminder.status == "scheduled") IconButton(onClick = onCancel, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.Close, null) }
            IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.Delete, null) }
        }
        if (reminder.text.isNotBlank()) Text(reminder.text, modifier = Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall)
        // The send pill appears only for the four send-status keys remSendMeta knows; any other
        // value yields null and hides it.
        sendMeta?.let { (label, color) ->
            Surface(modifier = Modifier.padding(top = 3.dp), shape = RoundedCornerShape(50), color = color.copy(alpha = 0.15f)) {
                Text("⚡ $label", modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = color, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The error message is shown only when the send failed and the server gave a non-blank
        // reason.
        if (reminder.send_status == "error" && reminder.error.isNotBlank()) {
            Text("⚠ ${reminder.error}", modifier = Modifier.padding(top = 2.dp), color = EllavelCoral, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReminderFormDialog(
    saving: Boolean,
    clientName: String,
    onDismiss: () -> Unit,
    onSave: (Long, String, String, Boolean) -> Unit,
) {
    // Defaults to one hour from now with seconds and millis zeroed. It is remembered, so the
    // defaults don't drift on recomposition. At 14:37:25 the form starts at 15:37; at 23:10
    // Calendar.add rolls the default day forward.
    val cal = remember {
        java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.HOUR_OF_DAY, 1); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
        }
    }
    // Nullable because the date picker can confirm with no selection; the save button is disabled
    // while this is null.
    var dateMillis by remember { mutableStateOf<Long?>(utcMidnightOf(cal)) }
    var hour by remember { mutableIntStateOf(cal.get(java.util.Calendar.HOUR_OF_DAY)) }
    var minute by remember { mutableIntStateOf(cal.get(java.util.Calendar.MINUTE)) }
    var channel by remember { mutableStateOf("manual") }
    var text by remember { mutableStateOf("") }
    var autoSend by remember { mutableStateOf(false) }
    var showDate by remember { mutableStateOf(false) }
    var showTime by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }

    // Recomputed from date, hour and minute on every recomposition; it is 0 when no date is
    // picked.
    val remAt = combineToEpoch(dateMillis, hour, minute)
    val dateLabel = dateMillis?.let { formatUtcDate(it) } ?: "—"
    val timeLabel = "%02d:%02d".format(hour, minute)
    // Only Viber and SMS can be auto-sent by the server; manual reminders never show the switch.
    val autoEligible = channel == "viber" || channel == "sms"

    // A manual reminder is saved with autoSend false. That holds even if the flag is stale, so an
    // auto-send request only ever comes through the confirmation dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                if (remAt <= 0L) return@TextButton
                // Auto-sending to the client needs an extra confirmation step.
                if (autoSend && autoEligible) showConfirm = true else onSave(remAt, channel, text, false)
            }, enabled = !saving && dateMillis != null) { Text(if (saving) "…" else "Зберегти") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Скасувати") } },
        title = { Text("Нове нагадування") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.Top) {
                    EllavelOutlinedButton(onClick = { showDate = true }, modifier = Modifier.weight(1f)) { Text(dateLabel) }
                    EllavelOutlinedButton(onClick = { showTime = true }) { Text(timeLabel) }
                }

                Text("Канал", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                // Picking "manual" also clears autoSend. Switching between Viber and SMS keeps the
                // toggle as it was.
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.Top) {
                    REM_CHANNELS.forEach { (k, label) ->
                        EllavelChip(
                            selected = channel == k,
                            onClick = { channel = k; if (k == "manual") autoSend = false },
                            label = { Text(label) },
                        )
                    }
                }

                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("Текст (необов'язково)") },
                    modifier = Modifier.fillMaxWidth(),
                )

                // The switch and the warning exist only for auto-send channels. autoSend can still
                // hold true from an earlier channel, so the save path checks autoEligible again.
                if (autoEligible) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Авто-надсилання клієнту", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                            Text("Сервер сам надішле ${remChannelLabel(channel)} у вказаний час", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                        Switch(checked = autoSend, onCheckedChange = { autoSend = it })
                    }
                    // The warning stays visible for as long as auto-send is on, before the user
                    // reaches the confirm step.
                    if (autoSend) {
                        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = EllavelCoral.copy(alpha = 0.12f)) {
                            Text("❗ Це надішле клієнту реальне повідомлення у вказаний час (не нагадування собі). Перевір текст перед збереженням.", modifier = Modifier.padding(Dimens.sm), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        },
    )

    // The confirm dialog reuses the same date and time labels the form shows. Its confirm button
    // hides itself first, then saves with autoSend true and the current remAt.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            confirmButton = { TextButton(onClick = { showConfirm = false; onSave(remAt, channel, text, true) }) { Text("Надсилати") } },
            dismissButton = { TextButton(onClick = { showConfirm = false }) { Text("Повернутись") } },
            title = { Text("Підтвердити авто-надсилання") },
            text = { Text("Клієнту ${clientName.ifBlank { "(без імені)" }} буде надіслано ${remChannelLabel(channel)} $dateLabel ${timeLabel}. Це реальне повідомлення клієнту. Підтвердити?") },
        )
    }

    if (showDate) {
        // The state is created inside the if, so each opening starts from the current dateMillis
        // and discards earlier unconfirmed picks. Confirming copies selectedDateMillis, which may
        // be null.
        val ds = rememberDatePickerState(initialSelectedDateMillis = dateMillis)
        DatePickerDialog(
            onDismissRequest = { showDate = false },
            confirmButton = { TextButton(onClick = { dateMillis = ds.selectedDateMillis; showDate = false }) { Text("ОК") } },
            dismissButton = { TextButton(onClick = { showDate = false }) { Text("Скасувати") } },
        ) { DatePicker(state = ds) }
    }
    if (showTime) {
        // 24-hour mode, so ts.hour is 0–23 and maps directly onto Calendar.HOUR_OF_DAY in
        // combineToEpoch.
        val ts = rememberTimePickerState(initialHour = hour, initialMinute = minute, is24Hour = true)
        AlertDialog(
            onDismissRequest = { showTime = false },
            confirmButton = { TextButton(onClick = { hour = ts.hour; minute = ts.minute; showTime = false }) { Text("ОК") } },
            dismissButton = { TextButton(onClick = { showTime = false }) { Text("Скасувати") } },
            text = { TimePicker(state = ts) },
        )
    }
}

// The date picker works with UTC midnight millis of the chosen day.
private fun utcMidnightOf(cal: java.util.Calendar): Long {
    // The six-argument set leaves milliseconds unchanged, so the next line zeroes them to get an
    // exact midnight value.
    val u = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
    u.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0)
    u.set(java.util.Calendar.MILLISECOND, 0)
    return u.timeInMillis
}

/**
 * Formats in UTC so a UTC-midnight value shows the picked day. In zones west of UTC, local
 * formatting would show the previous day.
 */
private fun formatUtcDate(utcMillis: Long): String {
    val fmt = java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale("uk"))
    fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
    return fmt.format(java.util.Date(utcMillis))
}

// Combines the picked UTC date with a local hour and minute; returns epoch seconds, or 0 without a date.
private fun combineToEpoch(dateUtcMillis: Long?, hour: Int, minute: Int): Long {
    // A missing date yields 0, which the confirm handler treats as "nothing to save".
    if (dateUtcMillis == null) return 0L
    // Only year, month and day are read, in UTC, and then applied to a local calendar with the
    // chosen hour and minute. In a UTC+2 zone, 09:30 gives that day's UTC midnight plus 27000
    // seconds, which is 07:30 UTC.
    val u = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).apply { timeInMillis = dateUtcMillis }
    val local = java.util.Calendar.getInstance().apply {
        set(u.get(java.util.Calendar.YEAR), u.get(java.util.Calendar.MONTH), u.get(java.util.Calendar.DAY_OF_MONTH), hour, minute, 0)
        set(java.util.Calendar.MILLISECOND, 0)
    }
    // Seconds and millis are already zero, so dividing by 1000 loses nothing and yields whole
    // epoch seconds.
    return local.timeInMillis / 1000
}
