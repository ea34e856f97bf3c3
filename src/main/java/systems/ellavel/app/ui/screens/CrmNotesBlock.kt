/*
 * Renders a CRM card's notes as a column of rows, each showing the author, a formatted time and a
 * delete mark, followed by an inline error line, a draft text field and an add button. All state
 * lives in remembered holders keyed on crmId, so opening another card starts from fresh state. The
 * add and delete paths pass these holders to blocks launched in the composition's coroutine scope.
 * Deleting first stores the chosen note, which opens a confirmation dialog. The draft is copied
 * into a one-slot array on every composition so the dispose handler can read its latest value.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CrmNote
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim

/**
 * Notes block of a CRM card: lists the [initial] notes oldest first, lets the
 * user add a note for [crmId] and asks for confirmation before deleting one.
 * Owns its own draft/error/busy/confirm state.
 */
@Composable
fun CrmNotesBlock(
    crmId: String,
    initial: List<CrmNote>,
    modifier: Modifier = Modifier,
) {
    // This scope belongs to the composition, so blocks launched in it are cancelled when the block
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Sorted ascending by ts, so ts values 300 and 100 show as 100 then 300. Because remember is
    // keyed only on crmId, a new initial list for the same card is ignored until crmId changes.
    val notes = remember(crmId) {
        mutableStateOf(initial.sortedBy { it.ts })
    }
    val draft = remember(crmId) { mutableStateOf("") }
    val error = remember(crmId) { mutableStateOf("") }
    val busy = remember(crmId) { mutableStateOf(false) }
    // Null means no dialog is shown. A non-null value is the note waiting for confirmation.
    val confirmDelete = remember(crmId) { mutableStateOf<CrmNote?>(null) }
    // Latest draft, read by the dispose handler after composition ends.
    val draftRef = remember(crmId) { arrayOf("") }
    // The value is written to a plain array, not a state object, so this write triggers no
    // recomposition. The array is the same object for as long as crmId is unchanged.
    draftRef[0] = draft.value

    // Hands the latest draft and the card id to the dispose handler.
    DisposableEffect(crmId) {
        // Keyed on crmId, so switching cards disposes the old effect with the old id and the old
        // array before a new one starts.
        CrmNotesBlockSaveDraftOnDispose(draftRef, crmId)
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
    ) {
        // An empty list shows a hint instead of rows.
        if (notes.value.isEmpty()) {
            Text(
                "Нотаток немає. Запис підпишеться вашим імʼям і часом.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // A row's delete mark only stores its note. Nothing is removed until the dialog is
            // confirmed.
            notes.value.forEach { note ->
                NoteRow(
                    note = note,
                    onDelete = { confirmDelete.value = note },
                )
            }
        }

        // A blank error hides this line. Any accepted edit in the field clears it.
        if (error.value.isNotBlank()) {
            Text(error.value, color = EllavelCoral, style = MaterialTheme.typography.bodySmall)
        }

        // An edit that would exceed 4000 characters is dropped whole, not truncated, so the field
        // keeps its previous value. The field is disabled while saving or when no card id is set.
        OutlinedTextField(
            value = draft.value,
            onValueChange = {
                if (it.length <= 4000) {
                    draft.value = it
                    error.value = ""
                }
            },
            label = { Text("Нотатка") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value && crmId.isNotBlank(),
        )

        // busy is set before launching, so the field and button disable on the next recomposition.
        // onClick re-checks the trimmed text and crmId because the enabled flag does not test
        // crmId.
        EllavelButton(
            onClick = {
                val text = draft.value.trim()
                if (text.isEmpty() || crmId.isBlank()) return@EllavelButton
                busy.value = true
                scope.launch(
                    block = CrmNotesBlockAddAction(crmId, text, draftRef, busy, notes, draft, error),
                )
            },
            enabled = !busy.value && draft.value.isNotBlank(),
        ) {
            Text(if (busy.value) "Збереження…" else "Додати нотатку")
        }

        // Confirm reads target before clearing confirmDelete, then launches the delete. Dismissing
        // or choosing to keep the note only clears it.
        confirmDelete.value?.let { target ->
            AlertDialog(
                onDismissRequest = { confirmDelete.value = null },
                confirmButton = {
                    TextButton(onClick = {
                        confirmDelete.value = null
                        scope.launch(
                            block = CrmNotesBlockDeleteAction(crmId, target, notes, error),
                        )
                    }) { Text("Видалити") }
                },
                dismissButton = {
                    TextButton(onClick = { confirmDelete.value = null }) { Text("Залишити") }
                },
                title = { Text("Видалити нотатку?") },
                text = {
                    Text(
                        "Цей запис зникне з картки. Видаляйте лише якщо він не несе " +
                            "службової цінності — системні рельсові записи (транзакції, біллинг) " +
                            "тут недоступні з причин.",
                    )
                },
            )
        }
    }
}

@Composable
private fun NoteRow(note: CrmNote, onDelete: () -> Unit) {
    // A note counts as mine only when it is not a system note and its by field equals a non-blank
    // session name. Without that check, an empty by would match an empty name. The row displays
    // author but compares by.
    val mine = !note.isSystem && note.by == UserSession.name &&
        UserSession.name.isNotBlank()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (mine) EllavelPurple.copy(alpha = 0.12f)
                else MaterialTheme.colorScheme.surfaceVariant
            )
            .padding(horizontal = Dimens.sm, vertical = 8.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                note.author,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                color = if (note.isSystem) EllavelTextDim else EllavelPurple,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                noteTs(note.ts),
                color = EllavelTextDim,
                style = MaterialTheme.typography.labelSmall,
            )
            // The delete mark appears on every row, whatever the note's owner or type.
            Text(
                " ✕",
                color = EllavelCoral,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .padding(start = Dimens.xs)
                    .clickable { onDelete() },
            )
        }
        Text(
            note.text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * ts is in seconds and is multiplied by 1000 for Date. For example, 86400 becomes 86,400,000 ms,
 * one day after the epoch, shown in the default time zone. A zero or negative ts gives an empty
 * string. A new formatter is built on each call.
 */
private fun noteTs(ts: Long): String =
    if (ts <= 0) "" else SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("uk")).format(Date(ts * 1000))
