/*
 * Compose widgets for picking and showing CRM status and payment values, and a dialog that
 * collects a cancellation reason. The status and payment rows hold no state: each draws one chip
 * per key, marks the chip equal to `current` as selected, and reports taps through `onPick`, so
 * the caller must store the pick and pass it back as `current`. The dialog keeps its own text and
 * error state across recompositions and only hands back a non-blank, trimmed reason.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CRM_CANCEL_REASON_MAX
import systems.ellavel.app.data.CRM_PAY_KEYS
import systems.ellavel.app.data.CRM_STATUS_KEYS
import systems.ellavel.app.data.crmPayLabel
import systems.ellavel.app.data.crmStatusDesc
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

/** Pick a CRM status. */
@Composable
fun CrmStatusRow(
    current: String,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Horizontal scrolling keeps all chips on one line at full width instead of wrapping.
    Row(
        modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Selection is exact string equality, so a `current` that matches no key leaves every chip
        // unselected.
        CRM_STATUS_KEYS.forEach { st ->
            EllavelChip(selected = current == st, onClick = { onPick(st) }) { Text(crmStatusLabel(st)) }
        }
    }
}

/**
 * Shows the status description with an info prefix, or emits nothing when the description is
 * blank.
 */
@Composable
fun CrmStatusHint(status: String, modifier: Modifier = Modifier) {
    val d = crmStatusDesc(status)
    if (d.isBlank()) return
    Text("ⓘ $d", modifier, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}

@Composable
fun CrmPayRow(
    current: String,
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Built the same way as the status row, so a `current` matching no payment key selects no
        // chip.
        CRM_PAY_KEYS.forEach { p ->
            EllavelChip(selected = current == p, onClick = { onPick(p) }) { Text(crmPayLabel(p)) }
        }
    }
}

/** Read-only payment pill; shows nothing for a blank value. */
@Composable
fun PayPill(pay: String, modifier: Modifier = Modifier) {
    // `isBlank` also treats whitespace-only values such as "  " as empty, so no pill is drawn for
    // them.
    if (pay.isBlank()) return
    StatusPill(crmPayLabel(pay), crmPayColor(pay), modifier)
}

/** Ask for the reason when cancelling. Returns the trimmed reason via [onConfirm]. */
@Composable
fun CancelReasonDialog(
    initial: String = "",
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // `remember` has no key, so a later change to `initial` does not reset text already shown in
    // the dialog.
    var reason by remember { mutableStateOf(initial) }
    // An empty string means no error; the error text is set by the confirm button and cleared by
    // any accepted edit.
    var err by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Причина відмови") },
        text = {
            Column {
                Text(
                    "Статус «Відмова» зберігається лише з причиною — вона видна в картці й у стрічці.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The length limit counts the untrimmed text, so spaces use up the limit. On
                // confirm, whitespace-only input such as "   " sets the error and keeps the dialog
                // open, while "  late  " is passed on as "late".
                OutlinedTextField(
                    reason,
                    {
                        // Edits that would exceed the maximum length are dropped whole, so a long
                        // paste leaves the previous text unchanged rather than being cut short.
                        if (it.length <= CRM_CANCEL_REASON_MAX) {
                            reason = it
                            err = ""
                        }
                    },
                    label = { Text("Причина") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.sm),
                )
                // The error line appears only after a failed confirm and disappears on the next
                // accepted keystroke.
                if (err.isNotBlank()) {
                    Text(err, color = EllavelCoral, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            EllavelButton(onClick = {
                if (reason.isBlank()) err = "Вкажіть причину" else onConfirm(reason.trim())
            }) { Text("Зберегти") }
        },
        dismissButton = { EllavelOutlinedButton(onClick = onDismiss) { Text("Скасувати") } },
    )
}
