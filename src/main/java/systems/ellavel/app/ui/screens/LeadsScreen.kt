/*
 * Shows the leads list as a searchable, pull-to-refresh screen fed by LeadsViewModel. It draws a
 * horizontally scrolling table when the screen is at least 600dp wide and a column of cards
 * otherwise. Tapping a lead puts it in local state, which opens a bottom sheet for editing its
 * temperature, comment and manual "contacted" flag through the model, and for dialling, adding to
 * CRM, creating a deal or setting a reminder. Hand-offs go through shared objects: CrmDraft.openId
 * is set before onAddedToCrm runs, and DealDraft.pending before onCreateDeal runs, where a ts that
 * does not parse as a number becomes 0 and a blank source becomes "lead". The internal helpers map
 * source, temperature and device keys to labels and colours.
 */
package systems.ellavel.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.Deal
import systems.ellavel.app.data.DealDraft
import systems.ellavel.app.data.LeadFull
import systems.ellavel.app.ui.LeadsViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.UserSession
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.components.EllavelButton
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelBlue
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.theme.EllavelWarn

/**
 * Order of the temperature chips in the detail sheet; the values are the keys tempLabel and
 * tempColor recognise.
 */
private val LEAD_TEMPS = listOf("hot", "warm", "cold")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeadsScreen(
    model: LeadsViewModel = viewModel(),
    onCreateDeal: () -> Unit = {},
    onAddedToCrm: () -> Unit = {},
) {
    // The lead whose sheet is open, or null for no sheet. After an edit it is replaced by a copy,
    // so the sheet shows the change without reloading the list.
    var detail by remember { mutableStateOf<LeadFull?>(null) }
    val context = LocalContext.current
    // Read from the current configuration, so rotating or resizing can switch between table and
    // cards, e.g. 640dp gives the table and 411dp gives cards.
    val wide = LocalConfiguration.current.screenWidthDp >= 600

    // Opens the device dialer for the given number.
    val dial: (String) -> Unit = { phone ->
        context.startActivity(Intent(Intent.ACTION_DIAL, ellavelTelUri(phone)))
    }

    // Adds the lead to the CRM and hands its id over via CrmDraft.openId.
    val addToCrm: (LeadFull) -> Unit = { f ->
        model.addToCrm(f) { r ->
            if (r.ok) {
                // Set before onAddedToCrm runs so the next screen can read the id. This also
                // happens when r.created is false and the client already existed.
                CrmDraft.openId = r.id
                Toast.makeText(
                    context,
                    if (r.created) "Додано в CRM" else "Клієнт уже в CRM",
                    Toast.LENGTH_SHORT,
                ).show()
                // The sheet is closed before navigating away; on failure it stays open so the user
                // can retry.
                detail = null
                onAddedToCrm()
            } else {
                Toast.makeText(context, "Не вдалося додати. Спробуйте ще раз.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Pre-fills a new deal from the lead and closes the detail sheet.
    val openDeal: (LeadFull) -> Unit = { f ->
        DealDraft.pending = Deal(
            client_name = f.name,
            phone = f.phone,
            source = f.source.ifBlank { "lead" },
            ts = f.ts.toLongOrNull() ?: 0,
        )
        detail = null
        onCreateDeal()
    }

    // Pulling calls pullRefresh and the spinner follows model.refreshing, while the error view's
    // retry calls refresh instead.
    PullToRefreshBox(
        isRefreshing = model.refreshing,
        onRefresh = { model.pullRefresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
            Text(
                "Заявки",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(top = Dimens.lg, bottom = Dimens.sm),
            )
            // The query lives in the model, and filtering happens in model.visible(), not here.
            OutlinedTextField(
                value = model.query,
                onValueChange = { model.query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Пошук") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            // Mode is a plain string, either "active" or "refused". The refusals chip appears only
            // while the model holds at least one refused lead.
            Row(
                modifier = Modifier.padding(top = Dimens.sm),
                horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                verticalAlignment = Alignment.Top,
            ) {
                EllavelChip(selected = model.mode == "active", onClick = { model.mode = "active" }) { Text("Активні") }
                if (model.refused.isNotEmpty()) {
                    EllavelChip(selected = model.mode == "refused", onClick = { model.mode = "refused" }) { Text("Відмови") }
                }
            }
            // Binding the state to s lets the Failed branch read s.message through a smart cast.
            when (val s = model.state) {
                is ListUi.Loading -> LoadingView()
                is ListUi.Failed -> ErrorView(s.message, onRetry = { model.refresh() })
                is ListUi.Ready -> {
                    // Recomputed on every recomposition, so a change to query or mode re-filters
                    // at once.
                    val visible = model.visible()
                    if (visible.isEmpty()) {
                        EmptyView("Немає заявок")
                    } else if (wide) {
                        // Only the table exposes dial, CRM and deal actions inline; in the card
                        // layout they are reached through the sheet.
                        LeadsTable(visible, onDial = dial, onAddToCrm = addToCrm, onCreateDeal = openDeal, onSelect = { detail = it })
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().padding(top = Dimens.sm),
                            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                            contentPadding = PaddingValues(bottom = Dimens.xl),
                        ) {
                            // A reason is looked up only in refused mode. Null hides the refusal
                            // line in LeadCard, while a blank reason still shows the line without
                            // text.
                            items(visible) { lead ->
                                val refusedReason = if (model.mode == "refused") model.refusedReason(lead)
                                    else null
                                LeadCard(lead, refusedReason = refusedReason) { detail = lead }
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheet's callbacks capture this snapshot. The temperature update replaces detail right
    // away without waiting for the model, while the comment and contact updates replace it only
    // from the model's completion callback.
    detail?.let { full ->
        LeadDetailSheet(
            full,
            model.busy,
            onDismiss = { detail = null },
            onTemp = {
                model.setTemp(full.ts, it)
                detail = full.copy(temp = it)
            },
            onComment = { txt -> model.setComment(full.ts, txt) { detail = full.copy(comment = txt) } },
            onAddToCrm = { addToCrm(full) },
            onCreateDeal = { openDeal(full) },
            onContact = { contacted ->
                model.setContact(full, contacted) { ok ->
                    if (ok) detail = full.copy(contact_at = if (contacted) System.currentTimeMillis() / 1000 else 0, contact_by = if (contacted) UserSession.name else "")
                    // A toast is shown whether or not saving worked. On success, unmarking sets
                    // contact_at to 0 and contact_by to "", which hides the contacted line because
                    // both views test contact_at > 0. Marking stores the current Unix seconds and
                    // the session user's name.
                    Toast.makeText(
                        context,
                        when {
                            // Failure is checked first, so a failed mark or unmark never reports
                            // success.
                            !ok -> "Не вдалося зберегти"
                            contacted -> "Відмічено: звʼязались"
                            else -> "Відмітку знято"
                        },
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
        )
    }
}

/**
 * Draws leads as a table whose header row and every data row each scroll horizontally on one
 * shared state. The widths passed to Th and to each row's cells must match column by column, or
 * the columns drift apart. Tapping a row selects the lead, and the action buttons act on it
 * directly.
 */
@Composable
private fun LeadsTable(
    list: List<LeadFull>,
    onDial: (String) -> Unit,
    onAddToCrm: (LeadFull) -> Unit,
    onCreateDeal: (LeadFull) -> Unit,
    onSelect: (LeadFull) -> Unit,
) {
    val hScroll = rememberScrollState()
    // Stripe tint at 4% alpha, applied to odd rows (index 1, 3, …) only.
    val rowBg = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f)
    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.horizontalScroll(hScroll).padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The column widths add up to 1014dp (104+140+168+104+92+104+170+132), wider than the
            // 600dp switch point, which is why the rows scroll sideways.
            Th("Дата / Час", 104.dp)
            Th("Ім'я", 140.dp)
            Th("Телефон", 168.dp)
            Th("Джерело", 104.dp)
            Th("Пристрій", 92.dp)
            Th("Температура", 104.dp)
            Th("Коментар", 170.dp)
            Th("Дії", 132.dp)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // weight(1f) gives the list all the height left under the header and divider.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(bottom = Dimens.xl),
        ) {
            // itemsIndexed supplies the index used for striping.
            itemsIndexed(list) { index, lead ->
                // Rows share the header's scroll state so the columns stay aligned.
                Row(
                    modifier = Modifier
                        .background(if (index % 2 == 1) rowBg else Color.Transparent)
                        .horizontalScroll(hScroll)
                        .clickable { onSelect(lead) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // trim drops the joining space when date or time is blank, e.g. date "12.03"
                    // with a blank time gives "12.03".
                    Cell("${lead.date} ${lead.time}".trim(), 104.dp)
                    Cell(lead.name, 140.dp)
                    Cell(uiPhone(lead.phone), 168.dp)
                    // The source column is drawn as its own Text so it can take the source colour;
                    // its width matches the 104dp header.
                    val (srcLabel, srcColor) = leadSrcMeta(lead.source)
                    Text(
                        text = srcLabel,
                        modifier = Modifier.width(104.dp).padding(horizontal = 10.dp),
                        color = srcColor,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                    Cell(leadDevice(lead.device), 92.dp)
                    // A blank temperature leaves the cell empty, and an unknown value appears as
                    // the raw string.
                    Cell(if (lead.temp.isBlank()) "" else tempLabel(lead.temp), 104.dp)
                    Cell(lead.comment, 170.dp)
                    // Must stay 132dp to match the header. The dial button appears only for a
                    // non-blank phone, so rows without a number show two buttons.
                    Row(Modifier.width(132.dp)) {
                        if (lead.phone.isNotBlank()) TextButton(onClick = { onDial(lead.phone) }) { Text("📞") }
                        TextButton(onClick = { onAddToCrm(lead) }) { Text("CRM") }
                        TextButton(onClick = { onCreateDeal(lead) }) { Text("+") }
                    }
                }
            }
        }
    }
}

/**
 * Single-line header cell. The 10dp horizontal padding sits inside the fixed width, matching the
 * source column's Text so headers line up with the data.
 */
@Composable
private fun Th(text: String, width: Dp) {
    Text(
        text = text,
        modifier = Modifier.width(width).padding(horizontal = 10.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** Source meta (label + tint); unknown channels fall back to the capitalised key. */
internal fun leadSrcMeta(s: String): Pair<String, Color> = when (s.lowercase()) {
    "sitechat" -> "Чат" to EllavelBlue
    "tgbot" -> "Telegram-бот" to EllavelBlue
    "tgapp" -> "Telegram міні-апка" to EllavelBlue
    "viber" -> "Viber" to EllavelPurple
    "sms" -> "SMS" to EllavelCoral
    "turbosms" -> "TurboSMS" to EllavelCoral
    "direct" -> "Прямі" to EllavelGreen
    "" -> "" to EllavelTextDim
    else -> s.replaceFirstChar { it.uppercase() } to EllavelBlue
}

/** The lead's temperature ("hot", "warm", "cold") as the CRM card names it; another value is shown as it is. */
internal fun tempLabel(t: String): String = when (t) {
    "hot" -> "🔥 Гарячий"
    "warm" -> "🌤 Теплий"
    "cold" -> "❄️ Холодний"
    else -> t
}

/**
 * Tint for a temperature key; a blank or unknown key gets the dim text colour.
 */
internal fun tempColor(t: String): Color = when (t) {
    "hot" -> EllavelCoral
    "warm" -> EllavelWarn
    "cold" -> EllavelBlue
    else -> EllavelTextDim
}

/**
 * Matches the key case-insensitively, so "Mobile" gives "Мобільний". A blank key gives a dash, and
 * an unknown key comes back unchanged with its original case.
 */
internal fun leadDevice(s: String): String =
    when (s.lowercase()) {
        "mobile" -> "Мобільний"
        "tablet" -> "Планшет"
        "desktop" -> "Десктоп"
        "" -> "—"
        else -> s
    }

/**
 * Card for one lead in the narrow layout; the whole card is clickable and reports through onClick.
 */
@Composable
internal fun LeadCard(lead: LeadFull, refusedReason: String? = null, onClick: () -> Unit) {
    EllavelCard(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.lg),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(lead.name.ifBlank { "Без імені" }, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                // Joins only the non-blank parts, e.g. a blank phone gives "source · date time".
                // The source appears as the raw key here, not through leadSrcMeta.
                val meta = listOf(uiPhone(lead.phone), lead.source, "${lead.date} ${lead.time}".trim())
                    .filter { it.isNotBlank() }.joinToString(" · ")
                if (meta.isNotBlank()) Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // Page the lead came from, when the site reported one.
                if (lead.page_label.isNotBlank()) Text("📄 ${lead.page_label}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                // Shown only when a contact time is stored; the name is appended when contact_by
                // is non-blank.
                if (lead.contact_at > 0) {
                    val contactLine = "✅ звʼязались · вручну" + if (lead.contact_by.isNotBlank()) " · ${lead.contact_by}" else ""
                    Text(contactLine, color = EllavelGreen, style = MaterialTheme.typography.labelSmall)
                }
                // Shown only for refused leads; the reason is appended when present.
                if (refusedReason != null) {
                    Text(
                        "🚫 Відмова" + if (refusedReason.isNotBlank()) ": $refusedReason" else "",
                        color = EllavelCoral,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The pill appears only for a non-blank temperature; an unknown value is shown raw and
            // tinted dim.
            if (lead.temp.isNotBlank()) StatusPill(tempLabel(lead.temp), tempColor(lead.temp))
        }
    }
}

/**
 * Bottom sheet for one lead. It does not change the lead itself; every change goes out through the
 * callbacks, and the caller passes in an updated copy. busy disables CRM adding and comment saving
 * while the model works.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LeadDetailSheet(
    full: LeadFull,
    busy: Boolean,
    onDismiss: () -> Unit,
    onTemp: (String) -> Unit,
    onComment: (String) -> Unit,
    onAddToCrm: () -> Unit,
    onCreateDeal: () -> Unit,
    onContact: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    // remember has no key, so the typed text survives when the caller swaps in an updated copy of
    // the lead.
    var comment by remember { mutableStateOf(full.comment) }
    // skipPartiallyExpanded makes the sheet open at full height instead of stopping half way.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = Dimens.lg, end = Dimens.lg, bottom = Dimens.xl),
            verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Text(full.name.ifBlank { "Без імені" }, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface)
            // Unlike the card, this line also lists the raw device and language values when
            // present.
            val meta = listOf(full.source, "${full.date} ${full.time}".trim(), full.device, full.lang)
                .filter { it.isNotBlank() }.joinToString(" · ")
            if (meta.isNotBlank()) Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // Which page the lead came from; hidden when the page didn't report one.
            if (full.page_label.isNotBlank()) Text("📄 Сторінка: ${full.page_label}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The copy button puts the same ellavelTelNumber text on the clipboard that is shown.
            // The as? cast means a missing clipboard service skips the copy, but the toast still
            // shows.
            if (full.phone.isNotBlank()) {
                // Phone number with a copy-to-clipboard button.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    Text(
                        ellavelTelNumber(full.phone),
                        color = EllavelCoral,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    TextButton(onClick = {
                        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        cm?.setPrimaryClip(ClipData.newPlainText("phone", ellavelTelNumber(full.phone)))
                        Toast.makeText(context, "Скопійовано", Toast.LENGTH_SHORT).show()
                    }) { Text("Копіювати") }
                }
            }
            // Manual "called already" flag — for the leads phoned outside the app
            // (from the device dialer or another messenger).
            if (full.contact_at > 0) {
                // The text takes weight(1f), so the unmark button sits at the row's end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "✅ Зв\u02BCязались · " + chanTs(full.contact_at) +
                            if (full.contact_by.isNotBlank()) " · ${full.contact_by}" else "",
                        color = EllavelGreen,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                    )
                    // Sends false; the caller then clears contact_at and contact_by, which
                    // switches this block back to the mark button.
                    TextButton(onClick = { onContact(false) }) { Text("Зняти відмітку") }
                }
            } else {
                // Sends true; on success the caller stores the current time and user, so this
                // branch is replaced by the contacted row.
                EllavelOutlinedButton(onClick = { onContact(true) }) { Text("Зателефонував") }
                Text(
                    "Дзвонили з мобільного чи говорили в іншому месенджері — відмітьте вручну.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The call button appears only for a non-blank phone. The CRM button is disabled while
            // busy so it can't be pressed twice.
            Row(modifier = Modifier.padding(top = Dimens.sm), horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                if (full.phone.isNotBlank()) {
                    EllavelButton(onClick = {
                        context.startActivity(Intent(Intent.ACTION_DIAL, ellavelTelUri(full.phone)))
                    }) { Text("Подзвонити") }
                }
                EllavelOutlinedButton(onClick = onAddToCrm, enabled = !busy) { Text("Додати до CRM") }
            }
            // Not tied to busy, since it only pre-fills a draft through the caller.
            EllavelButton(onClick = onCreateDeal, modifier = Modifier.fillMaxWidth().padding(top = Dimens.xs)) { Text("Створити угоду") }
            // Dialog visibility belongs to this sheet and resets whenever the sheet leaves the
            // composition.
            var refusedDialogOpen by remember { mutableStateOf(false) }
            if (refusedDialogOpen) {
                ReminderQuickDialog(
                    phone = full.phone,
                    name = full.name,
                    source = "lead",
                    onClose = { refusedDialogOpen = false },
                )
            }
            TextButton(onClick = { refusedDialogOpen = true }, modifier = Modifier.fillMaxWidth()) { Text("Нагадати") }
            Text("Температура", modifier = Modifier.padding(top = Dimens.sm), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                // Chips show the raw keys. Selection compares against full.temp, so it moves once
                // the caller passes in the updated copy.
                LEAD_TEMPS.forEach { t ->
                    EllavelChip(selected = full.temp == t, onClick = { onTemp(t) }) { Text(t) }
                }
            }
            OutlinedTextField(value = comment, onValueChange = { comment = it }, modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm), label = { Text("Коментар") })
            // Sends the current field text, not full.comment. While busy the button is disabled
            // and shows the saving label.
            EllavelButton(onClick = { onComment(comment) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text(if (busy) "Зберігаємо…" else "Зберегти") }
        }
    }
}
