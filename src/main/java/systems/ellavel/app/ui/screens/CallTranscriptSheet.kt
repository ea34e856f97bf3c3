package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CallAnalysis
import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.CallTextResponse
import systems.ellavel.app.data.CallTranscript
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.components.ChatBubble
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.theme.Dimens

/** The call's transcript and analysis in a bottom sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallTranscriptSheet(call: CallRecord, onClose: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        CallTranscriptContent(call)
    }
}

/** Loads the call's text and analysis into [data], with [loading] set meanwhile. */
suspend fun reload(callId: String, data: MutableState<CallTextResponse?>, loading: MutableState<Boolean>) {
    loading.value = true
    data.value = ServiceLocator.sectionRepository.callText(callId)
    loading.value = false
}

/**
 * The transcript as a dialogue (the manager's lines on the right), the analysis, and the actions:
 * transcribe, analyse, swap the roles, and add the text to the notes of the client with this number.
 */
@Composable
fun CallTranscriptContent(call: CallRecord) {
    val scope = rememberCoroutineScope()
    val data = remember(call.id) { mutableStateOf<CallTextResponse?>(null) }
    val loading = remember(call.id) { mutableStateOf(true) }
    val busy = remember(call.id) { mutableStateOf<String?>(null) }
    val msg = remember(call.id) { mutableStateOf("") }
    val crmId = remember(call.id) { mutableStateOf("") }
    LaunchedEffect(call.id) {
        reload(call.id, data, loading)
        crmId.value = ServiceLocator.crmRepository.findPhone(call.phone).takeIf { it.found }?.id.orEmpty()
    }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        Text(recordLabel(call), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
        val d = data.value
        when {
            loading.value || d == null -> CircularProgressIndicator()
            !d.ok -> Text(d.error.ifBlank { "Не вдалося завантажити" }, color = MaterialTheme.colorScheme.error)
            d.text.isBlank() -> {
                Text("Розмову ще не розшифровано", color = MaterialTheme.colorScheme.onSurfaceVariant)
                TextButton(onClick = {
                    busy.value = "transcribe"
                    scope.launch(block = CallTranscriptSheetTranscribeAction(call.id, msg, data, loading, busy))
                }, enabled = busy.value == null) { Text(if (busy.value == "transcribe") "Розшифровую…" else "🎙 Розшифрувати") }
            }
            else -> {
                val manager = CallTranscript.managerSpeaker(d.mgr_speaker, call.type)
                CallTranscript.parse(d.text).forEach { line ->
                    val who = when (line.speaker) { 0 -> ""; manager -> "Менеджер"; else -> "Клієнт" }
                    ChatBubble(line.text, who, outgoing = line.speaker == manager)
                }
                d.analysis?.let { CallAnalysisBlock(it) }
                Row {
                    TextButton(onClick = {
                        busy.value = "swap"
                        scope.launch(block = CallTranscriptSheetSwapRolesAction(call.id, data, msg, busy))
                    }, enabled = busy.value == null) { Text("⇄ Поміняти ролі") }
                    TextButton(onClick = {
                        busy.value = "analyze"
                        scope.launch(block = CallTranscriptSheetAnalyzeAction(call.id, data, msg, busy))
                    }, enabled = busy.value == null) { Text(if (busy.value == "analyze") "Аналізую…" else "🤖 Аналіз") }
                }
                if (crmId.value.isNotBlank()) CallToNotes(crmId.value, d.analysis?.summary?.ifBlank { null } ?: d.text) { msg.value = it }
            }
        }
        if (msg.value.isNotBlank()) Text(msg.value, color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun CallAnalysisBlock(a: CallAnalysis) {
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Text("🤖 Розбір розмови", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
            listOf(
                "Підсумок" to a.summary,
                "Оцінка" to (if (a.score > 0) listOf("${a.score}", a.score_why).filter { it.isNotBlank() }.joinToString(" — ") else ""),
                "Гроші" to a.money,
                "Послуги" to a.services.joinToString(),
                "Постачальники" to a.suppliers.joinToString(),
                "Питання" to a.questions,
                "Наступний контакт" to listOf(a.next_contact, a.next_contact_note).filter { it.isNotBlank() }.joinToString(" — "),
                "Клієнт" to a.client_name,
            ).filter { it.second.isNotBlank() }.forEach { (k, v) ->
                Text("$k: $v", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** "To notes": the text, editable, is added to the client's notes. */
@Composable
private fun CallToNotes(crmId: String, initial: String, onMsg: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val open = remember { mutableStateOf(false) }
    val text = remember(initial) { mutableStateOf(initial) }
    val saving = remember { mutableStateOf(false) }
    TextButton(onClick = { open.value = true }) { Text("📝 В нотатки") }
    if (open.value) AlertDialog(
        onDismissRequest = { open.value = false },
        confirmButton = { CallTranscriptSheetAddNoteButton(scope, crmId, text, onMsg, saving, open)() },
        dismissButton = { TextButton(onClick = { open.value = false }) { Text("Скасувати") } },
        title = { Text("Нотатка до картки") },
        text = { OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth().heightIn(max = 240.dp)) },
    )
}
