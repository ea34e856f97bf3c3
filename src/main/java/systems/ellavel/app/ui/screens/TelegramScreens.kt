package systems.ellavel.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import systems.ellavel.app.data.BotInviteTemplate
import systems.ellavel.app.data.CrmClient
import systems.ellavel.app.data.CrmDraft
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TG_TEXT_MAX
import systems.ellavel.app.data.TgChat
import systems.ellavel.app.data.TgDialog
import systems.ellavel.app.data.TgFail
import systems.ellavel.app.data.TgMessage
import systems.ellavel.app.ui.TelegramListViewModel
import systems.ellavel.app.ui.TelegramThreadViewModel
import systems.ellavel.app.ui.TgFilter
import systems.ellavel.app.ui.components.ChatBubble
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.components.UriPayload
import systems.ellavel.app.ui.components.readUri
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelRed
import systems.ellavel.app.ui.theme.EllavelTextDim
import systems.ellavel.app.ui.components.toastOnMain

internal val TgPrimary = Color(0xFF2AABEE)
internal val TgDanger = EllavelRed

internal fun Context.readTgUri(uri: Uri): UriPayload? = readUri(this, uri)

/** Time of a message (seconds): the hour today, the day and hour before. */
internal fun tgTime(ts: Long): String {
    val t = Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault())
    return t.format(DateTimeFormatter.ofPattern(if (t.toLocalDate() == LocalDate.now()) "HH:mm" else "dd.MM HH:mm"))
}

/** The content of one failure's card. */
class TgFailCardContent(
    private val fail: TgFail,
    private val onOpenCard: (String) -> Unit,
    private val onOpenViber: (String) -> Unit,
    private val vm: TelegramListViewModel,
    private val ctx: Context,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) = TgFailDetails(fail, onOpenCard, onOpenViber, vm, ctx)
}

/** The Telegram tab: the inbox, polled every 30 s, and the delivery failures in a sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TelegramPane(onOpen: (String) -> Unit, onRead: () -> Unit, onOpenCrm: () -> Unit, onOpenViber: (String) -> Unit) {
    val vm: TelegramListViewModel = viewModel()
    val ctx = LocalContext.current
    var showFails by remember { mutableStateOf(false) }
    val openCard: (String) -> Unit = { id -> CrmDraft.openId = id; onOpenCrm() }
    LaunchedEffect(vm) { TelegramPanePollLoop(vm)(this) }
    LaunchedEffect(vm.counts.unread) { onRead() }
    Column(Modifier.fillMaxSize()) {
        if (vm.failsOpen > 0) TextButton(onClick = { vm.loadFails(); showFails = true }) {
            Text("Збої доставки: ${vm.failsOpen}", color = TgDanger)
        }
        TelegramScreen(vm, onOpen, openCard)
    }
    if (showFails) ModalBottomSheet(onDismissRequest = { showFails = false }) {
        Text("Збої доставки", Modifier.padding(Dimens.lg), style = MaterialTheme.typography.titleMedium)
        val fails = vm.fails
        when {
            fails.isEmpty() && vm.failsLoading -> LoadingView()
            fails.isEmpty() -> EmptyView("Збоїв немає")
            else -> LazyColumn(Modifier.padding(Dimens.md), verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                items(fails.size) { TgFailItemContent(fails, openCard, onOpenViber, vm, ctx)(this, it) }
            }
        }
    }
}

/** The dialogs with search and filters. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TelegramScreen(vm: TelegramListViewModel, onOpen: (String) -> Unit, onOpenCard: (String) -> Unit) {
    when {
        vm.loading && vm.dialogs.isEmpty() -> LoadingView()
        vm.forbidden -> EmptyView(vm.error)
        vm.error.isNotBlank() && vm.dialogs.isEmpty() -> ErrorView(vm.error) { vm.refresh() }
        else -> Column(Modifier.fillMaxSize().padding(horizontal = Dimens.md)) {
            if (!vm.workerAlive) Text("Telegram не на звʼязку: нові повідомлення можуть запізнюватися", color = TgDanger, style = MaterialTheme.typography.labelMedium)
            OutlinedTextField(vm.query, { vm.query = it }, Modifier.fillMaxWidth(), label = { Text("Пошук") }, singleLine = true)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                TgFilter.entries.forEach { f -> EllavelChip(vm.filter == f, { vm.filter = f }) { Text("${f.label} ${vm.count(f)}") } }
            }
            val rows = vm.visible()
            PullToRefreshBox(vm.refreshing, { vm.pullRefresh() }, Modifier.weight(1f)) {
                if (rows.isEmpty()) EmptyView("Діалогів немає")
                else LazyColumn(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                    items(rows, key = { it.key }) { d -> TgDialogRow(d, vm, onOpen, onOpenCard) }
                }
            }
        }
    }
}

@Composable
private fun TgDialogRow(d: TgDialog, vm: TelegramListViewModel, onOpen: (String) -> Unit, onOpenCard: (String) -> Unit) {
    EllavelCard(Modifier.fillMaxWidth().clickable { onOpen(d.key) }) {
        Column(Modifier.padding(Dimens.md)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(d.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (d.last_ts > 0) Text(tgTime(d.last_ts), style = MaterialTheme.typography.labelSmall, color = EllavelTextDim)
            }
            if (d.last_text.isNotBlank()) Text((if (d.last_dir == "out") "Ви: " else "") + d.last_text, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                if (d.unread > 0) StatusPill("${d.unread} нових", TgPrimary)
                if (d.hasCard) TextButton({ CrmDraft.openChannel = "telegram"; onOpenCard(d.crm_id) }) { Text("Картка") }
                if (d.unread > 0) TextButton({ vm.markRead(d) }) { Text("Прочитано") }
                TextButton({ vm.setIgnored(d.key, !d.isIgnored) }) { Text(if (d.isIgnored) "Повернути" else "Ігнорувати") }
            }
        }
    }
}

/** One message: an attachment's label above the text; a photo is fetched and shown. */
@Composable
fun TgMessageBubble(chatKey: String, m: TgMessage) {
    val att = m.att
    val photo by produceState<ImageBitmap?>(null, chatKey, m.mid) {
        if (att?.kind == "photo" && att.downloadable) {
            value = ServiceLocator.telegramRepository.mediaBytes(chatKey, m.mid)?.let(::decodeThreadPhoto)
        }
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (m.isOut) Alignment.End else Alignment.Start) {
        photo?.let { Image(it, att?.name, Modifier.widthIn(max = 240.dp).padding(horizontal = Dimens.md)) }
        ChatBubble(listOfNotNull(att?.label, m.text.ifBlank { null }).joinToString("\n"), tgTime(m.ts), m.isOut)
    }
}

/** One dialog: the thread, polled every 8 s, replies and files, the CRM card, ignore and the menu. */
@Composable
fun TelegramChatScreen(key: String, onRead: () -> Unit, onOpenCrm: () -> Unit, onOpenViber: (String) -> Unit) {
    val vm: TelegramThreadViewModel = viewModel()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val input = remember { mutableStateOf("") }
    val pendingFileName = remember { mutableStateOf("") }
    val aiMenu = remember { mutableStateOf(false) }
    val showAi = remember { mutableStateOf(false) }
    val showInvite = remember { mutableStateOf(false) }
    var showLink by remember { mutableStateOf(false) }
    LaunchedEffect(key) { vm.load(key); TelegramChatScreenPollLoop(vm, onRead)(this) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { TelegramChatScreenSendPickedFile(ctx, uri, vm, pendingFileName, input)(this) }
    }
    val chat = vm.chat
    Column(Modifier.fillMaxSize().padding(horizontal = Dimens.md)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(chat?.title ?: key, style = MaterialTheme.typography.titleMedium)
                val sub = listOfNotNull(chat?.username?.takeIf { it.isNotBlank() }?.let { "@$it" }, chat?.phone?.takeIf { it.isNotBlank() })
                if (sub.isNotEmpty()) Text(sub.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = EllavelTextDim)
            }
            Box {
                IconButton({ aiMenu.value = true }) { Icon(Icons.Filled.MoreVert, "Меню") }
                DropdownMenu(aiMenu.value, { aiMenu.value = false }) { TelegramChatScreenMenuItems(chat, aiMenu, showAi, showInvite)(this) }
            }
        }
        if (chat != null) Row(Modifier.horizontalScroll(rememberScrollState())) {
            if (chat.crm_id.isNotBlank()) TextButton({ CrmDraft.openId = chat.crm_id; CrmDraft.openChannel = "telegram"; onOpenCrm() }) { Text("Картка: " + chat.crm_name.ifBlank { chat.crm_id }) }
            else {
                TextButton({ vm.createCard { r -> toastOnMain(ctx, if (r.ok) "Картку створено" else r.error.ifBlank { "Не вдалося створити картку" }) } }) { Text("Створити картку") }
                TextButton({ showLink = true }) { Text("Привʼязати") }
            }
            if (chat.phone.isNotBlank()) TextButton({ onOpenViber(chat.phone) }) { Text("Viber") }
            TextButton({ vm.setIgnored(chat.ignored != 1) {} }) { Text(if (chat.ignored == 1) "Повернути" else "Ігнорувати") }
        }
        if (!vm.workerAlive) Text("Telegram не на звʼязку: повідомлення підуть у чергу", color = TgDanger, style = MaterialTheme.typography.labelMedium)
        if (vm.noTgError.isNotBlank()) Text(vm.noTgError, color = TgDanger)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                chat == null && vm.loading -> LoadingView()
                chat == null -> ErrorView(vm.error) { vm.load(key) }
                else -> {
                    val msgs = vm.messages
                    val list = rememberLazyListState()
                    LaunchedEffect(msgs.size) { if (msgs.isNotEmpty()) list.scrollToItem(msgs.size - 1) }
                    val keyOf = TelegramChatScreenMessageKey({ (it as TgMessage).mid }, msgs)
                    LazyColumn(Modifier.fillMaxSize(), list) {
                        items(
                            msgs.size,
                            { keyOf(it)!! },
                            TelegramChatScreenMessageContentType(
                                TelegramChatScreenNullContentType, msgs,
                            ),
                        ) { TelegramChatScreenMessageRow(msgs, key)(this, it) }
                    }
                }
            }
        }
        if (vm.queuedNote.isNotBlank()) Text(vm.queuedNote, style = MaterialTheme.typography.labelSmall, color = EllavelTextDim)
        if (pendingFileName.value.isNotBlank()) Text("Надсилаю ${pendingFileName.value}…", style = MaterialTheme.typography.labelSmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton({ picker.launch("*/*") }, enabled = !vm.sending) { Icon(Icons.Filled.AttachFile, "Файл") }
            OutlinedTextField(input.value, { input.value = it.take(TG_TEXT_MAX) }, Modifier.weight(1f), placeholder = { Text("Повідомлення") })
            IconButton({ vm.send(input.value) { input.value = "" } }, enabled = !vm.sending && input.value.isNotBlank()) {
                Icon(Icons.AutoMirrored.Filled.Send, "Надіслати")
            }
        }
    }
    if (showLink) TgLinkDialog({ showLink = false }) { id ->
        showLink = false
        vm.link(id) { ok -> toastOnMain(ctx, if (ok) "Привʼязано" else "Не вдалося привʼязати") }
    }
    if (showInvite.value && chat != null) TgInviteDialog(chat) { showInvite.value = false }
    if (showAi.value) AlertDialog(
        onDismissRequest = { showAi.value = false },
        confirmButton = { TextButton({ showAi.value = false }) { Text("OK") } },
        title = { Text("AI-консультації") },
        text = { Text("Цей розділ ще готується.") },
    )
}

/** Picks the CRM client to link the dialog to, by name or phone. */
@Composable
private fun TgLinkDialog(onDismiss: () -> Unit, onPick: (String) -> Unit) {
    var q by remember { mutableStateOf("") }
    val clients by produceState(emptyList<CrmClient>()) { value = runCatching { ServiceLocator.crmRepository.list() }.getOrDefault(emptyList()) }
    val digits = q.filter(Char::isDigit)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onDismiss) { Text("Скасувати") } },
        title = { Text("Привʼязати до картки") },
        text = {
            Column {
                OutlinedTextField(q, { q = it }, label = { Text("Імʼя або телефон") }, singleLine = true)
                clients.filter { q.isBlank() || it.name.contains(q.trim(), true) || (digits.isNotEmpty() && it.phone.filter(Char::isDigit).contains(digits)) }
                    .take(8).forEach { c -> Text("${c.name} · ${c.phone}", Modifier.fillMaxWidth().clickable { onPick(c.id) }.padding(vertical = Dimens.sm)) }
            }
        },
    )
}

/** Sends the bot's invite with one of the templates to the dialog. */
@Composable
private fun TgInviteDialog(chat: TgChat, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val templates by produceState(emptyList<BotInviteTemplate>()) { value = ServiceLocator.workRepository.inviteTemplates() }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {},
        dismissButton = { TextButton(onClose) { Text("Скасувати") } },
        title = { Text("Запросити в чат") },
        text = {
            Column {
                if (templates.isEmpty()) Text("Шаблонів немає")
                templates.forEach { t ->
                    Text(t.title, Modifier.fillMaxWidth().clickable {
                        scope.launch {
                            val r = ServiceLocator.workRepository.invite("send", "tg", chat.phone, chat.key, chat.crm_id, chat.title, t.tg, t.button, t.greet)
                            toastOnMain(ctx, r.fold({ if (it.ok) "Запрошення надіслано" else it.error.ifBlank { "Не вдалося" } }, { it.message.orEmpty() }))
                            onClose()
                        }
                    }.padding(vertical = Dimens.sm))
                }
            }
        },
    )
}
