/*
 * Full-screen form for creating or editing a CRM client. Each field is its own remembered state,
 * seeded once from initial, and the subscription fields go to a separate section composable.
 * save() requires a name or phone and builds a CrmSaveRequest that carries over status and pay
 * unchanged. It hands the request to vm.saveWithDupCheck: a duplicate goes to onDup as
 * DupAlertInfo, success closes the sheet, and failure shows a toast. The top-level helpers build
 * the composable lambdas for the source dropdown and package chips.
 */
package systems.ellavel.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.CrmSaveRequest
import systems.ellavel.app.ui.CrmViewModel
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.theme.Dimens

/** The source field's dropdown arrow. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun clientFormSheetSourceArrow(srcExpanded: MutableState<Boolean>): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = srcExpanded.value)
}

/** The source choices; picking one sets the source and closes the menu. */
internal fun clientFormSheetSourceMenuItems(
    sourceOptions: List<Pair<String, String>>,
    source: MutableState<String>,
    srcExpanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    sourceOptions.forEach { (key, label) ->
        DropdownMenuItem(text = { Text(label) }, onClick = { source.value = key; srcExpanded.value = false })
    }
}

/** A subscription package chip's label. */
internal fun clientFormSheetPackageLabel(label: String): @Composable () -> Unit = { Text(label) }

/**
 * Zero is shown as an empty field instead of a formatted zero. Any other amount goes through
 * moneyInput.
 */
private fun Double.field() = if (this == 0.0) "" else moneyInput(this)

/** Creating ([initial] without an id) or editing a client; the save checks the phone for duplicates. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ClientFormSheet(initial: CrmClient, vm: CrmViewModel, onClose: () -> Unit, onDup: (DupAlertInfo) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no keys, so a new initial passed while the sheet stays composed does not
    // re-seed the fields.
    val name = remember { mutableStateOf(initial.name) }
    val phone = remember { mutableStateOf(initial.phone) }
    val service = remember { mutableStateOf(initial.service) }
    val price = remember { mutableStateOf(initial.price.field()) }
    val prepaid = remember { mutableStateOf(initial.prepaid.field()) }
    val source = remember { mutableStateOf(initial.source) }
    val srcExpanded = remember { mutableStateOf(false) }
    val temp = remember { mutableStateOf(initial.temp) }
    val nextCall = remember { mutableStateOf(initial.next_call) }
    val notes = remember { mutableStateOf(initial.notes) }
    val mgrVisible = remember { mutableStateOf(initial.mgr_visible) }
    // Guards the pull-call button against overlapping runs and drives its label.
    val pulling = remember { mutableStateOf(false) }
    val subActive = remember { mutableStateOf(initial.sub_active) }
    val subAmount = remember { mutableStateOf(initial.sub_amount.field()) }
    // The day is edited as text and parsed back at save time.
    val subDay = remember { mutableStateOf(initial.sub_day.toString()) }
    val subPeriod = remember { mutableStateOf(initial.sub_period) }
    val subNotify = remember { mutableStateOf(initial.sub_notify) }
    val subChannel = remember { mutableStateOf(initial.sub_channel) }
    // Always starts unchecked, whatever the client held before.
    val subSendNow = remember { mutableStateOf(false) }

    fun save() {
        // At least one of name or phone is required, and whitespace alone counts as blank.
        if (name.value.isBlank() && phone.value.isBlank()) {
            Toast.makeText(context, "Вкажіть імʼя або телефон", Toast.LENGTH_SHORT).show()
            return
        }
        // Every text field is trimmed except notes. An unparseable or empty day becomes 1, so " 15
        // " gives 15 and "abc" gives 1. Status and pay are copied from initial because the form
        // does not edit them.
        val req = CrmSaveRequest(
            id = initial.id, name = name.value.trim(), phone = phone.value.trim(), service = service.value.trim(),
            price = parseMoney(price.value), prepaid = parseMoney(prepaid.value), status = initial.status, pay = initial.pay,
            temp = temp.value, source = source.value, notes = notes.value, next_call = nextCall.value.trim(),
            mgr_visible = mgrVisible.value, sub_active = subActive.value, sub_amount = parseMoney(subAmount.value),
            sub_day = subDay.value.trim().toIntOrNull() ?: 1, sub_period = subPeriod.value, sub_notify = subNotify.value,
            sub_channel = subChannel.value, sub_send_now = subSendNow.value,
        )
        // The original phone is passed alongside the request. A duplicate keeps the sheet open and
        // reports the existing card with the request and whether the user is admin. Only a
        // successful save closes the sheet.
        vm.saveWithDupCheck(
            initial.phone, req, req.next_call,
            onDup = { id, existing -> onDup(DupAlertInfo(id, existing, req.phone, req, req.next_call, UserSession.role == "admin")) },
            onResult = { ok -> if (ok) onClose() else Toast.makeText(context, "Не вдалося зберегти", Toast.LENGTH_LONG).show() },
        )
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().padding(Dimens.lg)) {
        Row(Modifier.padding(bottom = Dimens.sm), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            // A blank id means a new client, which picks the title.
            Text(if (initial.id.isBlank()) "Новий клієнт" else "Редагувати клієнта", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            EllavelOutlinedButton(onClick = onClose) { Text("Скасувати") }
            // Disabled while the view model is saving, so repeated taps cannot submit twice.
            EllavelButton(onClick = ::save, enabled = !vm.saving) { ClientFormSheetSaveLabel(vm.saving)(this) }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("Імʼя") }, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                OutlinedTextField(
                    phone.value, { phone.value = it }, Modifier.weight(1f), label = { Text("Телефон") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                // The flag is set before launching, so a second tap before the coroutine starts is
                // ignored.
                EllavelOutlinedButton(onClick = {
                    if (!pulling.value) {
                        pulling.value = true
                        scope.launch(block = ClientFormSheetPullCallAction(pulling, context, phone))
                    }
                }) { ClientFormSheetPullCallLabel(pulling)(this) }
            }
            OutlinedTextField(service.value, { service.value = it }, Modifier.fillMaxWidth(), label = { Text("Послуга") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // The number keyboard does not restrict the text; parseMoney reads it at save
                // time.
                OutlinedTextField(
                    price.value, { price.value = it }, Modifier.weight(1f), label = { Text("Ціна, ₴") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(
                    prepaid.value, { prepaid.value = it }, Modifier.weight(1f), label = { Text("Передоплата, ₴") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
            // srcExpanded holds the menu's open state, and picking an item closes it.
            ExposedDropdownMenuBox(expanded = srcExpanded.value, onExpandedChange = { srcExpanded.value = it }) {
                ClientFormSheetSourceDropdown(source, srcExpanded, CRM_SOURCES)(this)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // Tapping the selected chip clears the temperature to ""; any other chip sets its
                // key.
                listOf("hot" to "🔥 Гарячий", "warm" to "🌤 Теплий", "cold" to "❄️ Холодний").forEach { (key, label) ->
                    EllavelChip(temp.value == key, { temp.value = if (temp.value == key) "" else key }) { Text(label) }
                }
            }
            // The date format is only a hint and is not checked here; the value is trimmed at
            // save.
            OutlinedTextField(
                nextCall.value, { nextCall.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("Наступний дзвінок (РРРР-ММ-ДД)") },
            )
            OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text("Нотатки") }, minLines = 2)
            // Only admins see this checkbox. For other users, the initial visibility still goes
            // into the request unchanged.
            if (UserSession.role == "admin") Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(mgrVisible.value, { mgrVisible.value = it })
                Text("Видно менеджерам", style = MaterialTheme.typography.bodyMedium)
            }
            // The section writes straight into these seven states, which save() reads.
            ClientFormSheetSubscription(subActive, subAmount, subDay, subPeriod, subNotify, subChannel, subSendNow)()
        }
        }
    }
}
