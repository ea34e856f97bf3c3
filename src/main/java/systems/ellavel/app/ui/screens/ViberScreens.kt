/*
 * Shows the Viber inbox and single threads in Compose. ViberListViewModel backs the list and one
 * ViberDetailViewModel per phone backs a thread. ViberPane picks the layout from the available
 * width. On a narrow screen a tapped thread goes out through onOpen. On a wide one the picked
 * phone is kept in saved state and ViberChatScreen is shown beside a 360 dp list. Both screens
 * poll their view models from LaunchedEffect loops that end when the screen leaves composition. A
 * thread opens a CRM card by writing CrmDraft.openId and openChannel and then calling onOpenCrm.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.*
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.ViberThread
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.ViberDetailViewModel
import systems.ellavel.app.ui.ViberListViewModel
import systems.ellavel.app.ui.components.*
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.components.toastOnMain

/**
 * The Viber tab: the inbox; on a wide screen the picked thread opens beside it, else [onOpen]
 * opens its own route. [onRead] runs once a thread has been marked read.
 */
@Composable
fun ViberPane(onOpen: (String) -> Unit, onRead: () -> Unit, onOpenDeals: () -> Unit, onOpenCrm: () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Declared before the width check, so a phone picked at 900 dp is shown again after the
        // window narrows to 600 dp and widens back, and it also survives recreation.
        var selected by rememberSaveable { mutableStateOf<String?>(null) }
        // Below 840 dp the list gets the caller's onOpen and no highlighted row. onRead,
        // onOpenDeals and onOpenCrm only reach a thread in the wide branch.
        if (maxWidth < 840.dp) ViberScreen(onOpen, null)
        else Row(Modifier.fillMaxSize()) {
            // In the wide layout a tap only sets selected, which both highlights the card and
            // feeds the detail pane. It never calls onOpen.
            Box(Modifier.width(360.dp)) { ViberScreen({ selected = it }, selected) }
            Box(Modifier.weight(1f)) {
                selected?.let { ViberChatScreen(it, onRead, onOpenDeals, onOpenCrm) } ?: EmptyView("Оберіть діалог")
            }
        }
    }
}

/** The inbox: search by name or phone digits, incoming or archived threads, swipe to archive. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ViberScreen(onOpen: (String) -> Unit, selectedPhone: String?, vm: ViberListViewModel = viewModel()) {
    val ctx = LocalContext.current
    // Polls the cheap ts gate now and every 30 s while the inbox is shown.
    LaunchedEffect(vm) { while (true) { vm.poll(); delay(30_000) } }
    // The spinner follows vm.refreshing, so it stays up for as long as the view model keeps that
    // flag set after pullRefresh.
    PullToRefreshBox(isRefreshing = vm.refreshing, onRefresh = { vm.pullRefresh() }, modifier = Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(horizontal = Dimens.lg)) {
            // Typing writes straight into vm.query. Which rows show is decided by vm.visible on
            // the next recomposition, not here.
            OutlinedTextField(
                value = vm.query,
                onValueChange = { vm.query = it },
                label = { Text("Пошук: імʼя або номер") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
            )
            // The two chips act as one toggle over vm.showArchived, so exactly one is marked. The
            // archive label calls vm.archivedCount() on each recomposition.
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                EllavelChip(!vm.showArchived, { vm.showArchived = false }) { Text("Вхідні") }
                EllavelChip(vm.showArchived, { vm.showArchived = true }) { Text("Архів (${vm.archivedCount()})") }
            }
            // Loading and Failed take the whole area. A failure's retry calls vm.refresh(), not
            // the pull-to-refresh path.
            when (val s = vm.state) {
                ListUi.Loading -> LoadingView()
                is ListUi.Failed -> ErrorView(s.message) { vm.refresh() }
                is ListUi.Ready -> {
                    val list = vm.visible(s.items)
                    if (list.isEmpty()) EmptyView(if (vm.showArchived) "Архів порожній" else "Діалогів немає")
                    else LazyColumn(verticalArrangement = Arrangement.spacedBy(Dimens.sm), contentPadding = PaddingValues(vertical = Dimens.sm)) {
                        // Rows are keyed by phone, so phones in the visible list have to be
                        // unique, since LazyColumn rejects duplicate keys. The key also keeps a
                        // row's state with its thread when the order changes. ViberScreenThreadRow
                        // builds the row from the list, the view model, the context, onOpen and
                        // the selected phone, and is then called with this item scope and the
                        // index.
                        items(
                            list.size,
                            ViberScreenThreadKey({ (it as ViberThread).phone }, list),
                            ViberScreenThreadContentType(
                                ViberScreenNullContentType, list,
                            ),
                        ) { index ->
                            ViberScreenThreadRow(list, vm, ctx, onOpen, selectedPhone)(this, index)
                        }
                    }
                }
            }
        }
    }
}

/** A thread in the inbox: name, phone, the last message, its time, the unread count and a CRM mark. */
@Composable
fun ViberThreadCard(thread: ViberThread, selected: Boolean) {
    // A blank client_name makes the formatted phone the title and the source of the avatar
    // initials.
    val name = thread.client_name.ifBlank { uiPhone(thread.phone) }
    // Null when the thread has no messages, which hides both the preview and the time.
    val last = thread.messages.lastOrNull()
    Card(
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(Modifier.padding(Dimens.md), verticalAlignment = Alignment.CenterVertically) {
            InitialsAvatar(name, 40.dp)
            Column(Modifier.weight(1f).padding(horizontal = Dimens.md)) {
                Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The phone line shows only for named threads, so an unnamed one does not show its
                // number twice.
                if (thread.client_name.isNotBlank()) Text(uiPhone(thread.phone), style = MaterialTheme.typography.bodySmall)
                last?.let { Text(it.text, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                last?.let { Text(it.time, style = MaterialTheme.typography.labelSmall) }
                // The badge needs a positive unread count, and the CRM pill needs a non-blank
                // crm_client_id.
                if (thread.unread > 0) Badge { Text("${thread.unread}") }
                if (thread.crm_client_id.isNotBlank()) StatusPill("CRM", EllavelGreen)
            }
        }
    }
}

/** One Viber thread: its messages, a reply box, signing the number as a client and its CRM card. */
@Composable
fun ViberChatScreen(phone: String, onRead: () -> Unit, onOpenDeals: () -> Unit, onOpenCrm: () -> Unit) {
    // Keyed by phone, so every thread gets its own view model, and switching threads in the wide
    // pane does not reuse the previous thread's state.
    val vm: ViberDetailViewModel = viewModel(key = "viber:$phone")
    val ctx = LocalContext.current
    fun toast(text: String) = toastOnMain(ctx, text)
    // Saved per phone: a different phone starts with an empty draft.
    var reply by rememberSaveable(phone) { mutableStateOf("") }
    // Null hides the signing row. It uses plain remember, so an open signing row closes on
    // recreation.
    var signName by remember { mutableStateOf<String?>(null) }
    // Loads and marks the thread read (then the badges are read anew); checks for new messages every 8 s.
    LaunchedEffect(phone) {
        // The effect restarts for a new phone, which cancels the old thread's 8 s loop before the
        // new thread is loaded.
        vm.load(phone)
        vm.markRead(phone, onRead)
        while (true) { delay(8_000); vm.poll() }
    }
    val t = vm.thread
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = Dimens.lg), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A missing thread or a blank client name gives the formatted phone as the title.
                // The line below always shows the phone.
                Text(t?.client_name?.ifBlank { null } ?: uiPhone(phone), style = MaterialTheme.typography.titleMedium, maxLines = 1)
                Text(uiPhone(phone), style = MaterialTheme.typography.bodySmall)
            }
            // Offered only once the thread is loaded and not yet linked to CRM. It prefills the
            // current name, which may be blank, and a blank name keeps Save disabled.
            if (t != null && t.crm_client_id.isBlank()) TextButton({ signName = t.client_name }) { Text("Підписати") }
            // A linked thread opens its card at once. An unlinked one is first added through
            // vm.addToCrm, then opens the new id on success or toasts the server error, with a
            // generic text when that is blank. The button stays disabled while vm.addingCrm is
            // set, so a second add cannot start during the first.
            TextButton(enabled = !vm.addingCrm, onClick = {
                val id = t?.crm_client_id.orEmpty()
                if (id.isNotBlank()) { CrmDraft.openId = id; CrmDraft.openChannel = "viber"; onOpenCrm() }
                else vm.addToCrm { r -> if (r.ok) { CrmDraft.openId = r.id; CrmDraft.openChannel = "viber"; onOpenCrm() } else toast(r.error.ifBlank { "Помилка" }) }
            }) { Text("CRM") }
            TextButton(onOpenDeals) { Text("Угоди") }
        }
        val messages = t?.messages.orEmpty()
        val listState = rememberLazyListState()
        // Runs whenever the count changes, so each new message, sent or polled, scrolls to the
        // bottom. The guard avoids scrolling to index -1 on an empty list.
        LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex) }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The spinner shows only before the first thread arrives. Later loads keep the old
                // messages on screen.
                t == null && vm.loading -> LoadingView()
                t == null -> EmptyView("Діалог не знайдено")
                else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                    // Date and time are joined by a space and trimmed, so a blank date with time
                    // "10:15" shows "10:15" rather than " 10:15". A direction of "out" marks the
                    // bubble as sent.
                    items(messages) { m -> ChatBubble(m.text, listOf(m.date, m.time).joinToString(" ").trim(), m.direction == "out") }
                }
            }
        }
        // Signing: the name under which the number becomes a CRM client.
        signName?.let { name ->
            Row(Modifier.fillMaxWidth().padding(horizontal = Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(name, { signName = it }, Modifier.weight(1f), label = { Text("Імʼя клієнта") }, singleLine = true)
                // A failed save keeps the row open with the typed name and toasts. A success hides
                // the row.
                TextButton(enabled = name.isNotBlank() && !vm.signing, onClick = {
                    vm.signClient(name) { ok -> if (ok) signName = null else toast("Помилка") }
                }) { Text("Зберегти") }
                TextButton({ signName = null }) { Text("Скасувати") }
            }
        }
        if (vm.sendError) Text("Не вдалося надіслати", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = Dimens.lg))
        Row(Modifier.fillMaxWidth().padding(Dimens.sm), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(reply, { reply = it }, Modifier.weight(1f), label = { Text("Відповідь") })
            // The trimmed text goes to vm.send and the box is cleared at once, before the send
            // result is known. For example, "  hello " is sent as "hello". A whitespace-only draft
            // keeps the button disabled.
            IconButton(enabled = reply.isNotBlank() && !vm.sending, onClick = { vm.send(reply.trim()); reply = "" }) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Надіслати")
            }
        }
    }
}
