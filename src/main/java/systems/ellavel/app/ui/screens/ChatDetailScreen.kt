/*
 * Renders one site-chat conversation for a visitor: a header row with CRM, deal, reminder and info
 * actions, an optional visitor card, the message list and a compose row. On entry the screen calls
 * load, markRead and observe on ChatDetailViewModel. It reads thread, loading, sending, addingCrm
 * and savingInfo to choose what to show and what to disable. User actions call send, addToCrm,
 * rename and setComment. The draft is a TextFieldValue owned by the screen, and picks from the
 * templates and AI sheets only change that draft. Handing off to the CRM and deal screens works by
 * writing CrmDraft or DealDraft fields first and then calling the navigation callbacks.
 */
package systems.ellavel.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.repeatOnLifecycle
import systems.ellavel.app.data.ChatThread
import systems.ellavel.app.ui.ChatDetailViewModel
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.theme.Dimens

@Composable
fun ChatDetailScreen(
    visitorId: String,
    // Викликається після того, як чат позначено прочитаним.
    onRead: () -> Unit = {},
    // Відкрити екран угоди після заповнення чернетки (DealDraft.pending).
    onOpenDeal: () -> Unit = {},
    // Відкрити клієнта в CRM після успішного додавання (CrmDraft.openId).
    onOpenCrm: () -> Unit = {},
    vm: ChatDetailViewModel = viewModel(),
) {
    val context = LocalContext.current

    // Завантажуємо діалог за visitorId.
    LaunchedEffect(visitorId) { vm.load(visitorId) }

    // Відкрили чат → прибрати його системне сповіщення й відмітити прочитаним.
    LaunchedEffect(visitorId) {
        // This effect runs once per visitorId. onRead is handed to markRead as its callback, so it
        // fires only when the view model invokes it, not right after the call returns.
        systems.ellavel.app.EllavelNotifications.cancelSiteChat(context, visitorId)
        vm.markRead(visitorId) { onRead() }
    }

    // Поки екран видимий (STARTED) — стежимо за оновленнями діалогу.
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(visitorId) {
        // repeatOnLifecycle suspends until the lifecycle reaches STARTED and then runs observe. It
        // cancels observe when the lifecycle drops below STARTED and calls it again on return.
        // Because the effect is keyed on visitorId, switching visitors restarts this loop for the
        // new id.
        lifecycleOwner.lifecycle.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
            vm.observe()
        }
    }

    // TextFieldValue (не String) — потрібен, щоб знати позицію курсора і
    // вставляти шаблон туди, де стоїть курсор.
    var input by remember { mutableStateOf(TextFieldValue("")) }
    // The three flags are independent, so the info card, templates sheet and AI sheet toggle
    // separately. Both sheets are composed after the Column, so they draw over the screen.
    var showInfo by remember { mutableStateOf(false) }
    var showScripts by remember { mutableStateOf(false) }
    var showAi by remember { mutableStateOf(false) }
    // A null thread means either still loading or not found; the when block below tells these
    // apart using vm.loading.
    val thread = vm.thread

    Column(Modifier.fillMaxSize()) {
        // Title fallback example: a non-blank name is shown as is. A blank name falls back to the
        // phone. If the phone is blank too, or there is no thread yet, the title is «Діалог».
        Row(
            Modifier
                .fillMaxWidth()
                .padding(Dimens.lg, Dimens.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Заголовок: ім'я, інакше телефон, інакше «Діалог».
            Text(
                thread?.let { it.name?.ifBlank { it.phone } }?.ifBlank { "Діалог" } ?: "Діалог",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            // All header actions read the thread's phone or name, so they appear only once a
            // thread is loaded.
            if (thread != null) {
                // Кнопка «Нагадати» ставить нагадування для номера цього чату.
                var showReminder by remember { mutableStateOf(false) }
                if (showReminder) {
                    ReminderQuickDialog(
                        phone = thread.phone,
                        name = thread.name,
                        source = "chat",
                        onClose = { showReminder = false },
                    )
                }
                // Додати цей чат у CRM одним тапом. Після успіху — відкриваємо
                // доданого (або вже наявного) клієнта через CrmDraft.openId.
                TextButton(
                    enabled = !vm.addingCrm,
                    onClick = {
                        vm.addToCrm { r ->
                            if (r.ok) {
                                // Both CrmDraft fields are written before onOpenCrm() runs, so
                                // they already hold this client's id and channel at that moment.
                                // New and already-existing clients both navigate; only the toast
                                // text differs, chosen by r.created. On failure the screen shows a
                                // toast and stays put. The button is disabled while vm.addingCrm
                                // is true, which blocks repeat taps during the request.
                                systems.ellavel.app.data.CrmDraft.openId = r.id
                                systems.ellavel.app.data.CrmDraft.openChannel = "chat"
                                android.widget.Toast.makeText(
                                    context,
                                    if (r.created) "Додано в CRM" else "Клієнт уже в CRM",
                                    android.widget.Toast.LENGTH_SHORT,
                                ).show()
                                onOpenCrm()
                            } else {
                                android.widget.Toast.makeText(
                                    context,
                                    "Не вдалося. Спробуйте ще раз.",
                                    android.widget.Toast.LENGTH_SHORT,
                                ).show()
                            }
                        }
                    },
                ) { Text("в CRM") }
                // В угоду: заповнюємо чернетку угоди даними чату й відкриваємо екран угоди.
                TextButton(onClick = {
                    systems.ellavel.app.data.DealDraft.pending = systems.ellavel.app.data.Deal(
                        client_name = thread.name, phone = thread.phone, source = "sitechat",
                    )
                    onOpenDeal()
                }) { Text("в угоду") }
                // This button only flips showReminder. On the next recomposition,
                // ReminderQuickDialog above is composed with this chat's phone and name, and its
                // onClose hides it again.
                TextButton(onClick = { showReminder = true }) { Text("Нагадати") }
                // Перемикач картки інфи про відвідувача.
                IconButton(onClick = { showInfo = !showInfo }) {
                    // While the card is open the icon switches to Close, so the same button also
                    // hides the card.
                    Icon(
                        if (showInfo) Icons.Filled.Close else Icons.Filled.Info,
                        contentDescription = "Інфо про відвідувача",
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }

        // Картка інфи про відвідувача: відкривається кнопкою ⓘ у рядку кнопок вище.
        if (showInfo && thread != null) {
            // The card sits between the header and the message area, so opening it shrinks the
            // list, which takes the remaining height.
            VisitorInfoCard(thread = thread, vm = vm)
        }

        // weight(1f) gives the message area whatever height the header, card and input row leave,
        // which keeps the input row pinned to the bottom.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        when {
            // The order of cases matters. The loader shows only while nothing has loaded yet, so a
            // later reload keeps the existing list visible. «Not found» appears only when loading
            // has finished and thread is still null.
            vm.loading && thread == null -> LoadingView()
            thread == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Діалог не знайдено або видалено", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> {
                val messages = thread.messages

                // Авто-вниз до останнього повідомлення — при відкритті чату і при
                // кожному новому повідомленні, але тільки коли юзер і так біля низу
                // (nearBottom): якщо він прокрутив угору історію — не смикаємо.
                val listState = rememberLazyListState()
                // prevCount is keyed on visitorId, so it returns to 0 for another chat. The next
                // non-empty list is then treated as a first open.
                val prevCount = remember(visitorId) { mutableIntStateOf(0) }
                // Worked example: with 40 items, a last visible index of 38 gives 38 >= 38, so
                // nearBottom is true; index 37 gives false. An empty list counts as near the
                // bottom. When there are no messages, the placeholder row makes the total 1.
                val nearBottom by remember {
                    derivedStateOf {
                        val info = listState.layoutInfo
                        val total = info.totalItemsCount
                        if (total == 0) true
                        else {
                            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
                            lastVisible >= total - 2
                        }
                    }
                }
                // The effect is keyed on the message count, not the content, so a message edited
                // in place never triggers a scroll. Trace: the list opens empty and then 12
                // messages arrive; prevCount is 0, so it jumps to index 11 and stores 12. A 13th
                // message while near the bottom animates to index 12. If the user has scrolled up,
                // only prevCount is updated.
                LaunchedEffect(messages.size, visitorId) {
                    val size = messages.size
                    if (size > 0) {
                        if (prevCount.intValue == 0) {
                            // Перше відкриття цього чату — стрибок миттєво до низу (без анімації).
                            listState.scrollToItem(size - 1)
                        } else if (size > prevCount.intValue && nearBottom) {
                            // Прийшли нові повідомлення, юзер внизу — плавно доскролити.
                            listState.animateScrollToItem(size - 1)
                        }
                    }
                    // prevCount is stored even when no scroll happened, or when the count is 0, so
                    // the next comparison always uses the latest count.
                    prevCount.intValue = size
                }

                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = Dimens.md),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                ) {
                    // The placeholder appears only for an empty list, and items(0) adds nothing,
                    // so the list then holds exactly that one row.
                    if (messages.isEmpty()) {
                        item { Text("Повідомлень поки немає.", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(vertical = Dimens.md)) }
                    }
                    // Each message gets one item, identified by its position. Both the content
                    // type and the row content come from helpers given the same list.
                    items(
                        messages.size,
                        contentType = ChatDetailScreenItemContentTypeAt(
                            ChatDetailScreenNoContentType, messages,
                        ),
                    ) { ChatDetailScreenMessageItem(messages)(this, it) }
                }
            }
        }
        }

        // Шаблони, ШІ, поле вводу та «Надіслати».
        Row(
            Modifier
                .fillMaxWidth()
                .padding(Dimens.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both helper buttons are disabled while sending, as is the text field, so the draft
            // cannot change while a send is in progress.
            IconButton(onClick = { showScripts = true }, enabled = !vm.sending) { Text("📋") }
            // ШІ: чернетка відповіді з діалогу.
            // Людина редагує й натискає Надіслати — нічого не шлеться сама.
            IconButton(onClick = { showAi = true }, enabled = !vm.sending) { Text("✨") }
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                enabled = !vm.sending,
                placeholder = { Text("Повідомлення…") },
            )
            // The button needs non-blank text, so a whitespace-only draft cannot be sent. The text
            // is read into pending and the field is then cleared at once, without waiting for the
            // send result.
            IconButton(
                onClick = {
                    // Текст дістаємо до очищення поля.
                    val pending = input.text
                    vm.send(pending)
                    input = TextFieldValue("")
                },
                enabled = !vm.sending && input.text.isNotBlank(),
            ) {
                // While vm.sending is true, a spinner replaces the send icon.
                if (vm.sending) CircularProgressIndicator(Modifier.padding(4.dp), strokeWidth = 2.dp)
                else Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Надіслати", tint = MaterialTheme.colorScheme.primary)
            }
        }
    }

    // Шаблони відповіді: текст вставляється в чернетку рядка вводу (не
    // відправляється), і юзер натискає Надіслати сам.
    if (showScripts) {
        // A template goes into the draft at the cursor through insertAtCursor, which is why input
        // keeps its selection. Picking a template also closes the sheet.
        ScriptsPickerSheet(
            onPick = { input = insertAtCursor(input, it); showScripts = false },
            onDismiss = { showScripts = false },
        )
    }

    if (showAi) {
        // The AI sheet receives the current draft text. Its pick replaces the whole draft rather
        // than inserting at the cursor, and leaves the cursor at the start.
        AiReplySheet(
            kind = "chat",
            chatId = visitorId,
            draft = input.text,
            onPick = { input = TextFieldValue(it); showAi = false },
            onDismiss = { showAi = false },
        )
    }
}

/**
 * Інфа про відвідувача: телефон тапом відкриває дайлер; мова/сторінка/пристрій/
 * перший візит/розсилка рядками; ім’я та власна інфа — полями зі збереженням.
 */
@Composable
private fun VisitorInfoCard(
    thread: ChatThread,
    vm: ChatDetailViewModel,
) {
    val context = LocalContext.current
    // Поля форми скидаються лише при зміні відвідувача.
    var name by remember(thread.visitor_id) { mutableStateOf(thread.name) }
    // Both fields are keyed on visitor_id, so thread updates from observe do not overwrite what
    // the user is typing. For the same reason, changes saved elsewhere do not reach the fields
    // until the visitor changes.
    var comment by remember(thread.visitor_id) { mutableStateOf(thread.comment) }

    systems.ellavel.app.ui.components.EllavelCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.lg),
    ) {
        Column(Modifier.fillMaxWidth().padding(Dimens.lg)) {
            Text(
                "Про відвідувача",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )

            // Телефон — тапом у системний дайлер (ACTION_DIAL, без дозволу CALL_PHONE).
            if (thread.phone.isNotBlank()) {
                // The row exists only for a non-blank phone. Tapping it starts a dial activity
                // with the URI built by ellavelTelUri from that phone.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.sm)
                        .clickable {
                            context.startActivity(
                                Intent(Intent.ACTION_DIAL, ellavelTelUri(thread.phone))
                            )
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.Call,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        "  ${thread.phone}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // InfoLine skips blank values, so missing fields leave no empty rows. The language
            // code and User-Agent are converted before display; for example, an unknown code such
            // as "en" is shown unchanged.
            InfoLine("Мова", langLabel(thread.lang))
            InfoLine("Сторінка", thread.page)
            InfoLine("Пристрій", deviceFromUa(thread.user_agent))
            InfoLine("Перший візит", thread.first_date)
            InfoLine("Розсилка", thread.sent_date)

            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
                singleLine = true,
                label = { Text("Ім’я") },
                enabled = !vm.savingInfo,
            )
            // The fields and both save buttons are disabled while vm.savingInfo is true. Each
            // button saves only its own field and reports the ok result in a toast.
            systems.ellavel.app.ui.components.EllavelButton(
                onClick = {
                    vm.rename(name) { ok ->
                        android.widget.Toast.makeText(
                            context,
                            if (ok) "Збережено" else "Помилка",
                            android.widget.Toast.LENGTH_SHORT,
                        ).show()
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.xs),
                enabled = !vm.savingInfo,
            ) { Text("Зберегти ім’я") }

            OutlinedTextField(
                value = comment,
                onValueChange = { comment = it },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.sm),
                label = { Text("Моя інфа") },
                enabled = !vm.savingInfo,
            )
            systems.ellavel.app.ui.components.EllavelButton(
                onClick = {
                    vm.setComment(comment) { ok ->
                        android.widget.Toast.makeText(
                            context,
                            if (ok) "Збережено" else "Помилка",
                            android.widget.Toast.LENGTH_SHORT,
                        ).show()
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.xs),
                enabled = !vm.savingInfo,
            ) { Text("Зберегти") }
        }
    }
}

@Composable
private fun InfoLine(label: String, value: String) {
    // A blank value returns before anything is emitted, so the whole row, label included, is left
    // out.
    if (value.isBlank()) return
    Row(
        Modifier.fillMaxWidth().padding(top = Dimens.xs),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            "$label: ",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            value,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** Код мови → назва. */
private fun langLabel(lang: String): String = when (lang) {
    "uk" -> "Українська"
    "ru" -> "Російська"
    else -> lang
}

/** User-Agent → «Мобільний» / «Десктоп». */
private fun deviceFromUa(ua: String): String {
    // A blank User-Agent returns an empty string, which InfoLine then hides instead of labelling
    // it desktop.
    if (ua.isBlank()) return ""
    val u = ua.lowercase()
    // Matching runs on the lowercased string, so case does not matter. Any one of the four
    // substrings marks the device as mobile, tablets with "ipad" included, and everything else
    // counts as desktop. For example, a UA containing "Android" becomes "android" and gives
    // «Мобільний».
    return if (
        u.contains("mobi") || u.contains("android") || u.contains("iphone") || u.contains("ipad")
    ) "Мобільний" else "Десктоп"
}
