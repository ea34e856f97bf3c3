/*
 * Builds the subscription section of the client form as a composable lambda over seven state
 * holders passed in by the caller. A leading checkbox decides whether anything else is drawn, and
 * every control writes its input straight into its own state without validation. The only derived
 * value is the period total, recomputed from the amount text and package on each recomposition.
 * The notify and send-now flags are only stored here, and the periodic reminders described in the
 * footer text are not carried out by this code.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import systems.ellavel.app.data.SubPeriod
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelPurple

/**
 * Returns a lambda rather than drawing in place, so the caller decides where the section goes; all
 * state lives in the holders passed in, so the section keeps none of its own.
 */
internal fun ClientFormSheetSubscription(
    subActive: MutableState<Boolean>,
    subAmount: MutableState<String>,
    subDay: MutableState<String>,
    subPeriod: MutableState<Int>,
    subNotify: MutableState<Boolean>,
    subChannel: MutableState<String>,
    subSendNow: MutableState<Boolean>
): @Composable () -> Unit = {
    Column(Modifier.padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = subActive.value, onCheckedChange = { subActive.value = it })
            Text("🔁 Користується послугою (щомісячна підписка)", color = EllavelPurple, style = MaterialTheme.typography.bodyMedium)
        }
        // Every field below exists only while the subscription is ticked; unticking hides them but
        // leaves their values in the states, so they reappear unchanged when ticked again.
        if (subActive.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = subAmount.value,
                    onValueChange = { subAmount.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Сума, ₴") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedTextField(
                    value = subDay.value,
                    onValueChange = { subDay.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("День списання") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            Text("Пакет", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                verticalAlignment = Alignment.Top
            ) {
                // One chip per entry of SubPeriod.options, selected when its months equal
                // subPeriod; a subPeriod missing from the options leaves no chip selected.
                for ((months, label) in SubPeriod.options) {
                    EllavelChip(
                        selected = subPeriod.value == months,
                        onClick = { subPeriod.value = months },
                        label = clientFormSheetPackageLabel(label)
                    )
                }
            }
            // The period total appears only for packages longer than one month.
            if (subPeriod.value > 1) {
                // Commas become dots, so "450,5" parses as 450.5; an empty or unparsable amount
                // counts as 0.0 instead of failing.
                val monthly = subAmount.value.replace(',', '.').toDoubleOrNull() ?: 0.0
                // The total comes from SubPeriod.total given the monthly amount and the month
                // count, and is shown through formatMoney.
                val total = SubPeriod.total(monthly, subPeriod.value)
                Text("Платіж за період: ${formatMoney(total)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = subNotify.value, onCheckedChange = { subNotify.value = it })
                Text("📲 Надсилати клієнту в день оплати (сума + реквізити)", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
            }
            // The channel is stored as the plain string "viber" or "sms"; any other value leaves
            // both chips unselected, and the chips show whether or not notifying is ticked.
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                EllavelChip(
                    selected = subChannel.value == "viber",
                    onClick = { subChannel.value = "viber" },
                    label = { Text("Viber") }
                )
                EllavelChip(
                    selected = subChannel.value == "sms",
                    onClick = { subChannel.value = "sms" },
                    label = { Text("SMS") }
                )
            }
            // Only stores the one-off send request; nothing in this section sends anything when it
            // is ticked.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = subSendNow.value, onCheckedChange = { subSendNow.value = it })
                Text("📨 Надіслати реквізити клієнту зараз (разово, при збереженні)", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
            }
            Text(
                "Щомісяця в день оплати автоматично: нагадування в розділі «Нагадування» + пуш; клієнту — Viber/SMS о 10:00 (за галочкою, реквізити з налаштувань рахунків).",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
