/*
 * Shows a Compose dialog that collects a reminder's client, date, time, text and channel, then
 * saves it through the reminders repository and schedules it on the device. Each field lives in
 * remembered state, and every edit clears the error message. The Create button checks the input,
 * asks for a second press before any auto-send, and then runs the save in a coroutine. If the save
 * succeeds, it schedules the reminder, shows a toast, calls onSaved and then onClose. parseAt
 * turns the date and time text into epoch seconds, and returns 0 when the text is malformed.
 */
package systems.ellavel.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import systems.ellavel.app.ReminderScheduler
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.data.ReminderSaveRequest
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import java.util.Calendar

/**
 * Quick reminder dialog.
 * With [editableClient] the client name and phone can be edited;
 * otherwise a compact client line is shown.
 * Date, time, text and notification channel are always editable.
 */
@Composable
fun ReminderQuickDialog(
    phone: String,
    name: String,
    source: String,
    crmId: String = "",
    editableClient: Boolean = false,
    onSaved: (() -> Unit)? = null,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // remember has no key here, so these hold the first name and phone passed in, and a later
    // recomposition with other arguments does not reset them. In the compact layout nothing edits
    // them, so the save sends the original values, trimmed.
    var nameText by remember { mutableStateOf(name) }
    var phoneText by remember { mutableStateOf(phone) }
    // The default time is one hour from now with the minutes set to zero. For example, 14:37
    // becomes 15:00. Calendar carries the overflow, so 23:20 becomes 00:00 on the next day, and
    // the date field below picks up that next day.
    val defaultCal = remember {
        Calendar.getInstance().apply {
            add(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.MINUTE, 0)
        }
    }
    // Calendar.MONTH counts from zero, so it gets 1 added to produce the YYYY-MM-DD text that
    // parseAt expects back.
    var date by remember {
        mutableStateOf(
            String.format("%04d-%02d-%02d", defaultCal[Calendar.YEAR], defaultCal[Calendar.MONTH] + 1, defaultCal[Calendar.DAY_OF_MONTH])
        )
    }
    var time by remember {
        mutableStateOf(String.format("%02d:%02d", defaultCal[Calendar.HOUR_OF_DAY], defaultCal[Calendar.MINUTE]))
    }
    var text by remember { mutableStateOf("") }

    // Holds one of "manual", "viber" or "sms", the keys of the channel chips below, and it is sent
    // as-is in the request.
    var channel by remember { mutableStateOf("manual") }
    var auto by remember { mutableStateOf(false) }
    // Set by the first Create press when auto-send is wanted. Every channel chip click and every
    // auto checkbox change clears it, so changing either one again requires the confirming second
    // press.
    var confirmAuto by remember { mutableStateOf(false) }
    // An empty string means no error is shown. Every text field edit clears it.
    var err by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    // Defaults to true. Only admins see the checkbox that changes it, so for every other role the
    // request carries mgr_visible = true.
    var mgrVis by remember { mutableStateOf(true) }

    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(if (editableClient) "➕ Нове нагадування" else "🔔 Нагадати") },
        text = {
            Column {
                if (editableClient) {
                    // Editable client name and phone
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                        OutlinedTextField(
                            value = nameText, onValueChange = { nameText = it; err = "" },
                            label = { Text("Ім'я") }, singleLine = true, modifier = Modifier.weight(1.2f),
                        )
                        OutlinedTextField(
                            value = phoneText, onValueChange = { phoneText = it; err = "" },
                            label = { Text("Телефон") }, singleLine = true, modifier = Modifier.weight(1f),
                        )
                    }
                } else {
                    // Compact client line: name and phone
                    Text(
                        text = buildString {
                            if (name.isNotBlank()) append(name)
                            // The two spaces separate the name from the phone. trim drops them
                            // when the name is blank, and when both name and phone are blank the
                            // line falls back to the placeholder.
                            if (phone.isNotBlank()) append("  ").append(uiPhone(phone))
                        }.trim().ifBlank { "Без клієнта" },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Row(Modifier.fillMaxWidth().padding(top = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    OutlinedTextField(
                        value = date, onValueChange = { date = it; err = "" },
                        label = { Text("Дата") },
                        singleLine = true, modifier = Modifier.weight(1.2f),
                    )
                    OutlinedTextField(
                        value = time, onValueChange = { time = it; err = "" },
                        label = { Text("Час") }, singleLine = true, modifier = Modifier.weight(1f),
                    )
                }
                OutlinedTextField(
                    value = text, onValueChange = { text = it; err = "" },
                    label = { Text("Текст") }, modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
                )
                Row(Modifier.fillMaxWidth().padding(top = Dimens.sm).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    // In the chip handler the if covers only auto = false, so confirmAuto is
                    // cleared on every click. Choosing manual turns auto off, while moving between
                    // viber and sms keeps auto as it was.
                    listOf("manual" to "📞 Вручну", "viber" to "Viber", "sms" to "SMS").forEach { (v, l) ->
                        EllavelChip(selected = channel == v, onClick = { channel = v; if (v == "manual") auto = false; confirmAuto = false }, label = { Text(l) })
                    }
                }
                // The auto-send checkbox is offered only for the two messaging channels, the same
                // pair the save logic checks before it honours auto.
                if (channel == "viber" || channel == "sms") {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = auto, onCheckedChange = { auto = it; confirmAuto = false })
                        Text("Авто-надсилання клієнту в час нагадування", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
                // Admins alone can toggle manager visibility. Other roles keep the default.
                if (UserSession.role == "admin") {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = mgrVis, onCheckedChange = { mgrVis = it })
                        Text("Видно менеджерам", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
                // Appears after a first Create press that was held back for confirmation, and
                // names the selected channel.
                if (confirmAuto) {
                    Text("Клієнт отримає ${if (channel == "viber") "Viber" else "SMS"} автоматично. Натисніть «Створити» ще раз для підтвердження.", color = EllavelCoral, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = Dimens.sm))
                }
                if (err.isNotBlank()) {
                    Text(err, color = EllavelCoral, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = Dimens.sm))
                }
            }
        },
        confirmButton = {
            EllavelButton(
                onClick = {
                    val at = parseAt(date, time)
                    if (at <= 0) { err = "Дата у форматі РРРР-ММ-ДД, час ГГ:ХХ"; return@EllavelButton }
                    if (text.isBlank()) { err = "Вкажіть текст нагадування"; return@EllavelButton }
                    val cName = nameText.trim()
                    val cPhone = phoneText.trim()
                    if (channel == "viber" || channel == "sms") {
                        // The checks run in order: first date and time format, then non-blank
                        // text, then a phone only for viber or sms. Each failing check sets err
                        // and returns before anything is saved. A manual reminder can be saved
                        // without a phone.
                        if (cPhone.isBlank()) { err = "Немає телефону для $channel"; return@EllavelButton }
                    }
                    val wantAuto = auto && (channel == "viber" || channel == "sms")
                    // Auto-send needs a second press to confirm
                    if (wantAuto && !confirmAuto) { confirmAuto = true; return@EllavelButton }
                    saving = true
                    scope.launch {
                        // The request carries the trimmed name, phone and text, and auto_send is
                        // true only for viber or sms with the checkbox set, even if auto was left
                        // true from an earlier channel.
                        val saved = ServiceLocator.remindersRepository.save(
                            ReminderSaveRequest(
                                crm_id = crmId, client_name = cName, phone = cPhone,
                                reminder_at = at, text = text.trim(),
                                channel = channel, auto_send = wantAuto,
                                source = source,
                                mgr_visible = mgrVis,
                            ),
                        )
                        // saving is cleared before the result is checked, so after a failed save
                        // the button is enabled again and the error shows, while the dialog stays
                        // open.
                        saving = false
                        if (saved.ok) {
                            // runCatching swallows any exception from local scheduling. A reminder
                            // the server accepted is still reported as created, and the dialog
                            // closes either way.
                            runCatching {
                                // The scheduled copy uses the id returned by the save, with status
                                // "scheduled" and the same trimmed values as the request.
                                // auto_send, source and mgr_visible are not passed to it.
                                ReminderScheduler.schedule(context, Reminder(
                                    id = saved.id, crm_id = crmId, client_name = cName, phone = cPhone,
                                    reminder_at = at, text = text.trim(),
                                    channel = channel, status = "scheduled",
                                ))
                            }
                            Toast.makeText(context, "🔔 Нагадування створено", Toast.LENGTH_SHORT).show()
                            // onSaved runs before onClose, so the caller can refresh its data
                            // while the dialog is still part of the composition.
                            onSaved?.invoke()
                            onClose()
                        } else err = saved.error.ifBlank { "Не вдалося зберегти" }
                    }
                },
                enabled = !saving,
            ) { Text(if (saving) "Зберігаю…" else "Створити") }
        },
        dismissButton = { EllavelOutlinedButton(onClick = onClose) { Text("Скасувати") } },
    )
}

/**
 * Returns epoch seconds in the device's default time zone, or 0 when either string is malformed.
 * The confirm button treats any value of 0 or below as invalid.
 */
private fun parseAt(date: String, time: String): Long {
    // Both patterns are anchored and applied after trim. The date needs exactly four year digits
    // and two digits each for month and day, so "2024-1-05" fails. The hour may have one or two
    // digits, so " 9:05 " passes, but the minutes need exactly two.
    val d = Regex("^(\\d{4})-(\\d{2})-(\\d{2})$").find(date.trim()) ?: return 0
    val t = Regex("^(\\d{1,2}):(\\d{2})$").find(time.trim()) ?: return 0
    // The month text is zero-based for Calendar, hence the minus 1, and seconds are set to 0.
    // MILLISECOND is not covered by this set call and still holds the current instant's value, so
    // it is zeroed on its own.
    val c = Calendar.getInstance().apply {
        set(d.groupValues[1].toInt(), d.groupValues[2].toInt() - 1,
            d.groupValues[3].toInt(), t.groupValues[1].toInt(), t.groupValues[2].toInt(), 0)
        set(Calendar.MILLISECOND, 0)
    }
    // Dividing by 1000 turns milliseconds into the seconds value sent as reminder_at. Since
    // milliseconds were zeroed, the division is exact.
    return c.timeInMillis / 1000
}
