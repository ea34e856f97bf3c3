/*
 * Shows the company directory as a pull-to-refresh list driven by PartiesViewModel. Around the
 * list sit a facet filter sheet, a dialog that takes part of the current selection into CRM work,
 * and a bottom sheet with one party's details. The list data, filter and search text live in the
 * view model. Which sheet or dialog is open lives in remembered MutableState objects that are
 * handed to the list content to set. Typed search text reaches the filter after a 400 ms pause. A
 * picked file is read and uploaded, and an admin then sees a button to apply the pending import.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import systems.ellavel.app.data.AudienceCardResponse
import systems.ellavel.app.data.PartiesFilter
import systems.ellavel.app.data.PartyRow
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.PartiesViewModel
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.components.readUri
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn
import systems.ellavel.app.ui.components.toastOnMain

/** The AI temperature's colour: hot from 67, warm from 34, cold below. */
fun feedAiColor(temp: Int): Color = when {
    // Checks run from the top, so 67 and above is coral, 34 to 66 is warn, and anything lower,
    // negatives included, is blue. For example, 50 gives EllavelWarn.
    temp >= 67 -> EllavelCoral
    temp >= 34 -> EllavelWarn
    else -> EllavelBlue
}

/**
 * «Клієнти»: the company directory with its filters and paging; a party opens its card, a
 * selection is taken into work as CRM clients ([onOpenCrm] then shows them), an admin imports files.
 */
@Composable
fun PartiesScreen(onOpenCrm: () -> Unit) {
    val vm: PartiesViewModel = viewModel()
    val ctx = LocalContext.current
    // These flags are remembered here, not in the view model, and passed by reference. That lets
    // PartiesPullToRefreshContent open the filter sheet, the take dialog or a party card, and
    // share the importing flag.
    val showFilters = remember { mutableStateOf(false) }
    val takeDialog = remember { mutableStateOf(false) }
    val importing = remember { mutableStateOf(false) }
    // Holds the id of the party whose card is open, and null means no card.
    val cardId = remember { mutableStateOf<String?>(null) }
    // A cancelled pick gives a null uri, and readUri may also yield null. Either way the callback
    // returns before any upload.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val file = uri?.let { readUri(ctx, it) } ?: return@rememberLauncherForActivityResult
        // importing is set before the upload starts, and the upload's callback clears it again
        // along with showing its message.
        importing.value = true
        vm.upload(file.bytes, file.name, file.mime) { importing.value = false; toastOnMain(ctx, it) }
    }
    // The search field filters once typing pauses.
    LaunchedEffect(vm.query) {
        // Skips the reload when the text already matches the filter, as on first composition or
        // after the filter was applied elsewhere.
        if (vm.query == vm.filter.q) return@LaunchedEffect
        // Each change of vm.query restarts this effect and cancels the pending delay. Only text
        // left unchanged for 400 ms reaches vm.apply.
        delay(400)
        vm.apply(vm.filter.copy(q = vm.query))
    }
    Column(Modifier.fillMaxSize()) {
        // The apply button appears only while an import is pending and the session role is
        // "admin". The callback's first argument is ignored, and only its text is shown.
        if (vm.pending != null && UserSession.role == "admin") {
            TextButton(onClick = { vm.applyPending { _, text -> toastOnMain(ctx, text) } }, Modifier.padding(horizontal = Dimens.sm)) {
                Text("Застосувати імпорт")
            }
        }
        // weight(1f) gives the list all the height left under the optional import button.
        PullToRefreshBox(isRefreshing = vm.refreshing, onRefresh = { vm.pullRefresh() }, modifier = Modifier.weight(1f)) {
            PartiesPullToRefreshContent(vm, picker, showFilters, takeDialog, importing, ctx, cardId)
        }
    }
    if (showFilters.value) PartiesFilterSheet(vm) { showFilters.value = false }
    // The take dialog always shows its outcome text, and it moves on to CRM only when the take
    // succeeded.
    if (takeDialog.value) PartiesTakeDialog(vm, onClose = { takeDialog.value = false }) { text, ok ->
        toastOnMain(ctx, text)
        if (ok) onOpenCrm()
    }
    // The card looks its row up by id in the current vm.rows. If a refresh or filter drops that
    // row, no card is drawn even though cardId stays set.
    cardId.value?.let { id -> vm.rows.firstOrNull { it.id == id } }?.let { row ->
        PartyCardSheet(row, onDismiss = { cardId.value = null }, onOpenCrm = onOpenCrm)
    }
}

/** One party of the list: name, activity, place, phone and its marks. */
@Composable
fun PartyRowCard(row: PartyRow, onClick: () -> Unit) {
    // The whole card is the tap target.
    EllavelCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                Text(row.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Only a closed value of exactly 1 shows the pill, and any other value shows
                // nothing.
                if (row.closed == 1) StatusPill("закрита", EllavelCoral)
                if (row.crm.isNotBlank()) StatusPill("в CRM", EllavelGreen)
            }
            // The activity line falls back to sphere when kved_name is blank, and it is left out
            // when both are blank.
            val activity = row.kved_name.ifBlank { row.sphere }
            if (activity.isNotBlank()) Text(activity, style = MaterialTheme.typography.bodySmall, color = EllavelTextDim)
            // Blank parts are dropped. City "Lviv", a blank region and code "12345678" read "Lviv
            // · 12345678", and with all three blank the text is empty.
            Text(listOf(row.city, row.region, row.edrpou).filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.labelSmall, color = EllavelTextDim)
            if (row.phone.isNotBlank()) Row { PartyPhoneLine(row) }
        }
    }
}

/** A list row whose tap opens that party's card. */
@Composable
fun PartyListCard(row: PartyRow, cardId: MutableState<String?>) {
    // remember(row) keeps one click handler while the row stays equal, and builds a new one when a
    // different row comes in.
    PartyRowCard(row = row, onClick = remember(row) { PartiesScreenOpenCard(row, cardId) })
}

/** The facets of the current selection; each chip narrows the list to its value or lifts that. */
@Composable
private fun PartiesFilterSheet(vm: PartiesViewModel, onClose: () -> Unit) {
    // skipPartiallyExpanded opens the sheet at full height straight away.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            // Every chip copies this snapshot of the filter with one facet changed, so the other
            // facets and the query are kept.
            val f = vm.filter
            PartiesFacet("Сфера", vm.facets.sphere, f.sphere) { vm.apply(f.copy(sphere = it)) }
            PartiesFacet("Регіон", vm.facets.region, f.region) { vm.apply(f.copy(region = it)) }
            // City holds one value, so the facet is fed listOf(f.city) and the result is cut back
            // to one. With "A" chosen, tapping "B" gives ["A","B"], minus "A" leaves "B". Tapping
            // "A" again gives [], which becomes "". Starting from "", tapping "B" gives ["","B"],
            // which leaves "B".
            PartiesFacet("Місто", vm.facets.city, listOf(f.city)) { vm.apply(f.copy(city = (it - f.city).firstOrNull().orEmpty())) }
            PartiesFacet("КВЕД", vm.facets.kved, f.kved, vm.kvedNames) { vm.apply(f.copy(kved = it)) }
            TextButton(onClick = { vm.apply(PartiesFilter()) }) { Text("Скинути фільтри") }
        }
    }
}

@Composable
private fun PartiesFacet(title: String, counts: Map<String, Int>, chosen: List<String>, names: Map<String, String> = emptyMap(), onChange: (List<String>) -> Unit) {
    // A facet with no values draws nothing, not even its title.
    if (counts.isEmpty()) return
    Text(title, style = MaterialTheme.typography.labelMedium, color = EllavelTextDim)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
        counts.forEach { (value, n) ->
            EllavelChip(selected = value in chosen, onClick = { onChange(if (value in chosen) chosen - value else chosen + value) }) {
                Text("${names[value] ?: value} ($n)")
            }
        }
    }
}

/** How many of the selection to take into work; [onDone] gets the outcome's text and whether it worked. */
@Composable
private fun PartiesTakeDialog(vm: PartiesViewModel, onClose: () -> Unit, onDone: (String, Boolean) -> Unit) {
    // Holds the typed amount as digits only, so pasted "1 200" becomes "1200".
    val n = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Взяти в роботу") },
        text = {
            OutlinedTextField(n.value, { n.value = it.filter(Char::isDigit) }, label = { Text("Скільки з ${vm.total}") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        },
        confirmButton = {
            TextButton(enabled = (n.value.toIntOrNull() ?: 0) > 0, onClick = {
                onClose()
                vm.take(n.value.toInt()) { r ->
                    onDone(if (r.ok) "Взято в роботу: ${r.taken}" else r.error.ifBlank { "Не вдалося взяти" }, r.ok)
                }
            }) { Text("Взяти") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Скасувати") } },
    )
}

/** A party's details, with what is known of its phone. */
@Composable
private fun PartyCardSheet(row: PartyRow, onDismiss: () -> Unit, onOpenCrm: () -> Unit) {
    // produceState is keyed on row.phone, so a new phone restarts the lookup. known stays null
    // until the result arrives, and for a blank phone it stays null for good.
    val known by produceState<AudienceCardResponse?>(null, row.phone) {
        if (row.phone.isNotBlank()) value = ServiceLocator.partiesRepository.audienceCard(row.phone)
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.lg).padding(bottom = Dimens.xl), verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
            Text(row.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Each label is paired with its value, and pairs whose value is blank are dropped.
            // KVED joins the code and its name with a space, and the address joins city and region
            // with a comma.
            listOf(
                "ЄДРПОУ" to row.edrpou, "КВЕД" to listOf(row.kved, row.kved_name).filter { it.isNotBlank() }.joinToString(" "),
                "Сфера" to row.sphere, "Адреса" to listOf(row.city, row.region).filter { it.isNotBlank() }.joinToString(", "),
                "Керівник" to row.person, "Email" to row.email, "Сайт" to row.site, "Реєстрація" to row.reg,
                "Джерела" to row.srcs.joinToString(", "),
            ).filter { it.second.isNotBlank() }.forEach { (label, value) ->
                Text("$label: $value", style = MaterialTheme.typography.bodySmall)
            }
            if (row.phone.isNotBlank()) Row { PartyPhoneLine(row) }
            // The extra section appears only once the phone lookup has returned a card.
            known?.let { PartyCardSheetContent(it, onDismiss, onOpenCrm) }
        }
    }
}
