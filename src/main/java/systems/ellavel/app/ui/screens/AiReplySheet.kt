package systems.ellavel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import systems.ellavel.app.data.AiModelsResponse
import systems.ellavel.app.data.AiReplyResponse
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.theme.Dimens

/**
 * Reply variants from the AI for the dialog [chatId] of channel [kind], with the [draft] typed so
 * far. Nothing is sent: a tapped variant goes to [onPick] for the user to edit and send.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AiReplySheet(kind: String, chatId: String, draft: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var models by remember { mutableStateOf<AiModelsResponse?>(null) }
    var model by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var result by remember { mutableStateOf<Result<AiReplyResponse>?>(null) }
    // force=true asks for new variants instead of the cached ones.
    fun ask(force: Boolean) = scope.launch {
        loading = true
        result = ServiceLocator.workRepository.aiReply(kind, chatId, model, force, draft, invite = false)
        loading = false
    }
    LaunchedEffect(chatId) {
        models = ServiceLocator.workRepository.aiModels()
        model = models?.default.orEmpty()
        ask(force = false)
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("✨ Відповідь ШІ", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = { ask(force = true) }, enabled = !loading) { Text("Ще варіанти") }
            }
            // A model chip asks again with that model.
            models?.models?.takeIf { it.size > 1 }?.let { list ->
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    list.forEach { m -> EllavelChip(m.id == model, { model = m.id; ask(force = false) }) { Text(m.label) } }
                }
            }
            val r = result
            when {
                loading -> LoadingView()
                r == null -> Unit
                r.isFailure -> EmptyView(r.exceptionOrNull()?.message ?: "ШІ не відповів")
                else -> {
                    val res = r.getOrThrow()
                    if (res.summary.isNotBlank()) Text(res.summary, style = MaterialTheme.typography.bodyMedium)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(Dimens.sm), modifier = Modifier.heightIn(max = 460.dp)) {
                        items(res.variants) { v ->
                            EllavelCard(Modifier.fillMaxWidth().clickable { onPick(v.text) }) {
                                Column(Modifier.padding(Dimens.md)) {
                                    Text(v.label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                                    Text(v.text, style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                        }
                    }
                    res.usage?.let { u ->
                        Text(
                            listOf(u.model_label, if (u.from_cache) "з кешу" else if (u.priced) "%.2f грн".format(u.cost_uah) else "").filter { it.isNotBlank() }.joinToString(" · "),
                            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
