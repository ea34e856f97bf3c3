/*
 * Builds the mailings screen on top of CampaignsViewModel: a pull-to-refresh column with three
 * chip tabs for history, templates and SMS balance. It also draws overlays for the mailing draft,
 * the template editor, the template delete prompt and the send result. All state lives in the view
 * model; these composables only read its fields and call its methods, so each sheet or dialog is
 * shown exactly while its flag or nullable field is set. A draft is checked locally, then passes
 * through a confirm dialog before vm.send receives the parsed phone list.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.CampaignHistory
import systems.ellavel.app.data.CampaignTemplate
import systems.ellavel.app.ui.CampaignsViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen

/**
 * Maps a channel code to its display label; any value other than "sms" or "all", including an
 * unknown one, shows as Viber.
 */
private fun channelLabel(channel: String) = when (channel) { "sms" -> "SMS"; "all" -> "Viber + SMS"; else -> "Viber" }

/** The draft's recipients: phones separated by commas, semicolons or new lines, each once. */
private fun recipientPhones(text: String) = text.split(',', ';', '\n').map { it.trim() }.filter { it.any(Char::isDigit) }.distinct()

/** «Розсилки»: the history of sent mailings, the templates and the SMS balance; a new mailing opens the draft. */
@Composable
fun CampaignsScreen(vm: CampaignsViewModel = viewModel()) {
    // The refresh box wraps only the header and the tab content; the sheets and dialogs below are
    // drawn outside it.
    PullToRefreshBox(isRefreshing = vm.refreshing, onRefresh = { vm.refreshCurrent() }, modifier = Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
            Row(Modifier.fillMaxWidth().padding(vertical = Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the title take the remaining width, which pushes the new-mailing
                // button to the end of the row.
                Text("Розсилки", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
                EllavelButton(onClick = { vm.openDraft() }) { Text("+ Розсилка") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // The tab index is the label's position (0 history, 1 templates, 2 balance) and
                // must match the when below.
                listOf("Історія", "Шаблони", "Баланс").forEachIndexed { i, label ->
                    EllavelChip(selected = vm.tab == i, onClick = { vm.tab = i }) { Text(label) }
                }
            }
            // Any tab value other than 0 or 1 falls through to the balance tab.
            when (vm.tab) {
                0 -> CampaignsScreenHistoryTab(vm)
                1 -> CampaignsScreenTemplatesTab(vm)
                else -> CampaignsScreenBalanceTab(vm)
            }
        }
    }
    // Each overlay is gated only by its own view-model field and is checked on every composition.
    if (vm.draftOpen) CampaignDraftSheet(vm)
    if (vm.tplEditorOpen) TemplateEditorSheet(vm)
    // Both confirm and dismiss first clear tplDeleteCandidate, which closes the dialog. Only
    // confirm then calls deleteTemplate with the captured template t.
    vm.tplDeleteCandidate?.let { t ->
        AlertDialog(
            onDismissRequest = { vm.tplDeleteCandidate = null },
            title = { Text("Видалити шаблон «${t.title}»?") },
            confirmButton = { TextButton(onClick = { vm.tplDeleteCandidate = null; vm.deleteTemplate(t) }) { Text("Видалити") } },
            dismissButton = { TextButton(onClick = { vm.tplDeleteCandidate = null }) { Text("Скасувати") } },
        )
    }
    // Both the OK button and dismissing go through vm.dismissResult.
    vm.sendResult?.let { r ->
        AlertDialog(
            onDismissRequest = { vm.dismissResult() },
            title = { Text(if (r.ok) "Розсилку надіслано" else "Розсилку не надіслано") },
            text = {
                Column {
                    // Counts show even when ok is false, for example total 10, success 7, errors
                    // 3.
                    Text("Всього: ${r.total}, успішно: ${r.success}, помилок: ${r.errors}")
                    if (r.error.isNotBlank()) Text(r.error, color = MaterialTheme.colorScheme.error)
                    // historyOk is reported separately from the send error, so a message can be
                    // sent while its history write still fails.
                    if (!r.historyOk) Text("Не вдалося записати в історію", color = MaterialTheme.colorScheme.error)
                }
            },
            confirmButton = { TextButton(onClick = { vm.dismissResult() }) { Text("OK") } },
        )
    }
}

@Composable
private fun CampaignsScreenHistoryTab(vm: CampaignsViewModel) {
    // Loading shows a spinner view and Failed retries through retryHistory. A Ready list with no
    // items shows the empty message instead of an empty LazyColumn.
    when (val s = vm.historyState) {
        is ListUi.Loading -> LoadingView()
        is ListUi.Failed -> ErrorView(s.message, onRetry = { vm.retryHistory() })
        is ListUi.Ready -> if (s.items.isEmpty()) EmptyView("Розсилок ще не було") else LazyColumn(
            contentPadding = PaddingValues(vertical = Dimens.sm),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) { items(s.items) { CampaignHistoryCard(it) } }
    }
}

@Composable
private fun CampaignHistoryCard(h: CampaignHistory) {
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(h.date, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // h.type goes through channelLabel, so "sms" and "all" get their own labels and
                // any other type reads Viber.
                StatusPill(channelLabel(h.type), MaterialTheme.colorScheme.primary)
            }
            // maxLines = 3 cuts long mailing text to three lines.
            Text(h.text, style = MaterialTheme.typography.bodyMedium, maxLines = 3)
            // The summary turns coral when errors is above 0 and green when it is 0.
            Text("Всього ${h.total} · успішно ${h.success} · помилок ${h.errors}", style = MaterialTheme.typography.labelMedium,
                color = if (h.errors > 0) EllavelCoral else EllavelGreen)
        }
    }
}

@Composable
private fun CampaignsScreenTemplatesTab(vm: CampaignsViewModel) {
    Column(Modifier.fillMaxSize()) {
        // Passing null opens the editor without an existing template.
        TextButton(onClick = { vm.openTemplateEditor(null) }) { Text("+ Шаблон") }
        // Errors from template actions show above the list in every list state.
        if (vm.tplActionError.isNotBlank()) Text(vm.tplActionError, color = MaterialTheme.colorScheme.error)
        when (val s = vm.templatesState) {
            is ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(s.message, onRetry = { vm.retryTemplates() })
            is ListUi.Ready -> if (s.items.isEmpty()) EmptyView("Шаблонів ще немає") else LazyColumn(
                contentPadding = PaddingValues(bottom = Dimens.xl),
                verticalArrangement = Arrangement.spacedBy(Dimens.sm),
            ) {
                // Items are keyed by template id, so item state follows a template when the list
                // changes; duplicate ids make LazyColumn throw.
                items(s.items.size, key = { s.items[it].id }) {
                    // A CampaignsScreenTemplateItem is built on each composition with the whole
                    // list and invoked with the item scope and index.
                    CampaignsScreenTemplateItem(s.items, vm)(this, it)
                }
            }
        }
    }
}

/** A saved template: title, channel, text and the placeholders it uses, with edit and delete. */
@Composable
fun TemplateCard(template: CampaignTemplate, onEdit: () -> Unit, onDelete: () -> Unit) {
    EllavelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(template.title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                StatusPill(channelLabel(template.channel), MaterialTheme.colorScheme.primary)
                // The content descriptions include the template title, so screen readers can tell
                // apart the buttons of different cards.
                IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = "Змінити шаблон ${template.title}") }
                IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Видалити шаблон ${template.title}") }
            }
            Text(template.text, style = MaterialTheme.typography.bodyMedium, maxLines = 3)
            // Placeholders are joined with spaces, for example ["{name}", "{date}"] becomes
            // "{name} {date}"; the line is left out when there are none.
            if (template.variables.isNotEmpty()) Text(template.variables.joinToString(" "), style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun CampaignsScreenBalanceTab(vm: CampaignsViewModel) {
    val b = vm.balance
    // A null balance or a load in progress shows loading. ok false shows the error text, or a
    // default message when it is blank, with a retry. Otherwise the amount is formatted with
    // "%.2f" in the default locale, so the decimal separator can be a comma.
    when {
        b == null || vm.balanceLoading -> LoadingView()
        !b.ok -> ErrorView(b.error.ifBlank { "Баланс недоступний" }, onRetry = { vm.retryBalance() })
        else -> Text("Баланс SMS: ${"%.2f".format(b.balance)} грн", style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(vertical = Dimens.lg))
    }
}

/** The draft of a mailing: channel, template, text, Viber button and SMS fallback, recipients; sending asks to confirm. */
@Composable
private fun CampaignDraftSheet(vm: CampaignsViewModel) {
    // Validation message local to the sheet; remember keeps it across recompositions, and it
    // resets when the sheet leaves composition.
    var error by remember { mutableStateOf("") }
    // Parsed again on each composition from the raw text, so the count, the confirm title and the
    // send list all come from one parse. For example "+380 1, abc; +380 1\n050" gives ["+380 1",
    // "050"]: "abc" has no digit and the repeat is dropped. Phones are only trimmed, so "+3801"
    // and "+380 1" count as two recipients.
    val phones = recipientPhones(vm.draftRecipients)
    // skipPartiallyExpanded opens the sheet fully expanded; dismissing it calls closeDraft.
    ModalBottomSheet(onDismissRequest = { vm.closeDraft() }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Text("Нова розсилка", style = MaterialTheme.typography.titleLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // The draft offers only viber and sms, while templates also allow "all".
                listOf("viber", "sms").forEach { ch -> EllavelChip(vm.draftChannel == ch, { vm.draftChannel = ch }) { Text(channelLabel(ch)) } }
            }
            // A chip is selected when its title matches draftTemplateTitle, so two templates with
            // the same title are highlighted together.
            if (vm.draftTemplates.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                vm.draftTemplates.forEach { t -> EllavelChip(vm.draftTemplateTitle == t.title, { vm.applyTemplate(t) }) { Text(t.title) } }
            }
            OutlinedTextField(vm.draftText, { vm.draftText = it }, Modifier.fillMaxWidth(), label = { Text("Текст") }, minLines = 3)
            // The button and fallback fields show only for Viber; switching to SMS hides them, and
            // this sheet does not clear their values.
            if (vm.draftChannel == "viber") {
                OutlinedTextField(vm.draftBtnText, { vm.draftBtnText = it }, Modifier.fillMaxWidth(), label = { Text("Текст кнопки") }, singleLine = true)
                OutlinedTextField(vm.draftBtnUrl, { vm.draftBtnUrl = it }, Modifier.fillMaxWidth(), label = { Text("Посилання кнопки") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("SMS, якщо Viber не доставлено", modifier = Modifier.weight(1f))
                    Switch(vm.draftFallback, { vm.draftFallback = it })
                }
                // The SMS text field shows only while the fallback switch is on.
                if (vm.draftFallback) OutlinedTextField(vm.draftSmsText, { vm.draftSmsText = it }, Modifier.fillMaxWidth(), label = { Text("Текст SMS") })
            }
            OutlinedTextField(vm.draftRecipients, { vm.draftRecipients = it }, Modifier.fillMaxWidth(), label = { Text("Одержувачі (телефони через кому)") })
            Text("Одержувачів: ${phones.size}", style = MaterialTheme.typography.labelMedium)
            if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                TextButton(onClick = { vm.closeDraft() }) { Text("Скасувати") }
                // Recipients are checked before text. Only when both pass is the error cleared and
                // the confirm dialog opened through also; for example no phones and blank text
                // shows only «Додайте одержувачів».
                EllavelButton(onClick = {
                    error = when {
                        phones.isEmpty() -> "Додайте одержувачів"
                        vm.draftText.isBlank() -> "Вкажіть текст повідомлення"
                        else -> "".also { vm.openConfirm() }
                    }
                }) { Text("Далі") }
            }
        }
    }
    // The confirm dialog sits outside the bottom sheet and reuses phones from this composition.
    // Both buttons are disabled while vm.sending is true, which blocks a second tap during a send.
    if (vm.confirmOpen) AlertDialog(
        onDismissRequest = { vm.closeConfirm() },
        title = { Text("Надіслати ${phones.size} одержувачам?") },
        text = { Text("${channelLabel(vm.draftChannel)}: ${vm.draftText.trim()}", maxLines = 4) },
        confirmButton = { TextButton(onClick = { vm.send(phones) }, enabled = !vm.sending) { Text("Так, надіслати") } },
        dismissButton = { TextButton(onClick = { vm.closeConfirm() }, enabled = !vm.sending) { Text("Скасувати") } },
    )
}

/** Creates or edits a template; the placeholders it uses are found on save. */
@Composable
private fun TemplateEditorSheet(vm: CampaignsViewModel) {
    // In this sheet tplEditorIsEdit changes only the title; saving and closing go through the view
    // model.
    ModalBottomSheet(onDismissRequest = { vm.closeTemplateEditor() }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Text(if (vm.tplEditorIsEdit) "Шаблон" else "Новий шаблон", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(vm.tplTitle, { vm.tplTitle = it }, Modifier.fillMaxWidth(), label = { Text("Назва") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // Templates may use "all" in addition to viber and sms.
                listOf("viber", "sms", "all").forEach { ch -> EllavelChip(vm.tplChannel == ch, { vm.tplChannel = ch }) { Text(channelLabel(ch)) } }
            }
            OutlinedTextField(vm.tplText, { vm.tplText = it }, Modifier.fillMaxWidth(), label = { Text("Текст") }, minLines = 3)
            // The button and SMS fields show for every channel except "sms", which means for viber
            // and for all.
            if (vm.tplChannel != "sms") {
                OutlinedTextField(vm.tplBtnText, { vm.tplBtnText = it }, Modifier.fillMaxWidth(), label = { Text("Текст кнопки") }, singleLine = true)
                OutlinedTextField(vm.tplBtnUrl, { vm.tplBtnUrl = it }, Modifier.fillMaxWidth(), label = { Text("Посилання кнопки") }, singleLine = true)
                OutlinedTextField(vm.tplSmsText, { vm.tplSmsText = it }, Modifier.fillMaxWidth(), label = { Text("Текст SMS") })
            }
            if (vm.tplError.isNotBlank()) Text(vm.tplError, color = MaterialTheme.colorScheme.error)
            // Save is disabled while tplSaving is true; save errors come back through tplError,
            // shown above the button.
            EllavelButton(onClick = { vm.saveTemplate() }, modifier = Modifier.fillMaxWidth(), enabled = !vm.tplSaving) { Text("Зберегти") }
        }
    }
}
