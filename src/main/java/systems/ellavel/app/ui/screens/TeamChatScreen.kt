/*
 * Renders a team chat screen with a header for the open room, a scrolling row of chips for picking
 * the common room (empty peer id) or a colleague, a message list and a composer that either sends
 * a new message or saves an edit. Its state lives in remembered MutableState holders, and the same
 * objects are passed to coroutine helpers so background work writes straight into what the UI
 * reads. Changing the peer restarts an effect that clears the list and polls only while the
 * lifecycle is at least STARTED. poll merges server results by message id, and the smaller
 * composables and helpers draw avatars, bubbles, day captions and unread counters.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.TeamChatRepository
import systems.ellavel.app.data.TeamMessage
import systems.ellavel.app.data.TeamUser
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

@Composable
fun TeamChatScreen() {
    // Tied to this composition, so send and edit jobs launched from the button are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    val repo = ServiceLocator.teamChatRepository

    // State holders are also handed to the polling and sending coroutines.
    val msgs = remember { mutableStateListOf<TeamMessage>() }
    // Starts empty and is overwritten from each successful poll response (r.me).
    val meState = remember { mutableStateOf("") }
    // An empty string selects the common room; any other value is a user id from the chip row.
    val peerState = remember { mutableStateOf("") }
    val usersState = remember { mutableStateOf<List<TeamUser>>(emptyList()) }
    // Room id to unread count, looked up by the same ids that peer takes; a missing key counts as
    // zero.
    val unreadState = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    // Starts true so LoadingView shows until the first successful poll sets it false.
    val loadingState = remember { mutableStateOf(true) }
    val sendingState = remember { mutableStateOf(false) }
    val draftState = remember { mutableStateOf("") }
    // A non-null id switches the composer into edit mode, changing the banner, icon and button
    // action.
    val editingIdState = remember { mutableStateOf<String?>(null) }
    val editErrorState = remember { mutableStateOf<String?>(null) }

    // These delegates read and write the same holder objects that the coroutines receive, so both
    // sides see one value.
    var peer by peerState
    val users by usersState
    var loading by loadingState
    var sending by sendingState
    var draft by draftState
    var editingId by editingIdState
    var editError by editErrorState

    val timeFmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on peer, so switching rooms cancels the previous effect and its polling and starts
    // afresh. The list is cleared so the old room's messages never flash in the new one, and any
    // edit in progress is dropped because its message belongs to the old room.
    LaunchedEffect(peer) {
        loading = true
        msgs.clear()
        if (editingId != null) { editingId = null; editError = null; draft = "" }
        // Suspends for the life of the effect and runs the loop block each time the lifecycle
        // reaches STARTED, cancelling it when the lifecycle drops below, so no polling happens in
        // the background.
        lifecycleOwner.lifecycle.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            TeamChatScreenPollLoop(
                msgs, repo, peerState, meState, usersState, unreadState, loadingState,
            ),
        )
    }

    // Null in the common room, and also while the selected peer is not yet in the fetched user
    // list.
    val currentUser = users.firstOrNull { it.id == peer }
    val onlineCount = users.count { it.online }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.lg, vertical = Dimens.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    currentUser?.name ?: "💬 Чат команди",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // Example: in the common room with three users online this reads "в мережі: 3".
                // With a selected peer who is offline it reads "не в мережі".
                Text(
                    when {
                        currentUser != null && currentUser.online -> "🟢 в мережі"
                        currentUser != null -> "не в мережі"
                        onlineCount > 0 -> "в мережі: $onlineCount"
                        else -> "усі співробітники"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = if (currentUser != null && currentUser.online) OnlineGreen
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = Dimens.md, vertical = Dimens.xs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // The common-room chip is the only one selected when peer is empty.
            EllavelChip(
                selected = peer == "",
                onClick = { peer = "" },
                label = { TeamChatScreenCommonRoomChipLabel(unreadState, peerState)() },
            )
            for (u in users) {
                EllavelChip(
                    selected = peer == u.id,
                    onClick = { peer = u.id },
                    label = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box {
                                TcAvatar(u.name, 20)
                                Box(
                                    Modifier
                                        .size(7.dp)
                                        .align(Alignment.BottomEnd)
                                        .background(if (u.online) OnlineGreen else OfflineGray, CircleShape)
                                )
                            }
                            // For a colleague with 2 unread who is not the open room, this yields
                            // the name followed by "  (2)". The open room never shows a count.
                            Text("  " + u.name + unreadSuffix(unreadState, peerState, u.id))
                        }
                    },
                )
            }
        }

        // weight(1f) gives the message area all the height left between the chip row and the
        // composer.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            if (loading) {
                LoadingView()
            } else if (msgs.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text("💬", fontSize = 36.sp)
                    Text(
                        if (peer == "") "Повідомлень ще немає — напишіть перше!"
                        else "Особистих повідомлень ще немає",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = Dimens.sm),
                    )
                }
            } else {
                // Created inside this branch, so the scroll position is forgotten whenever loading
                // or the empty state replaces the list.
                val listState = rememberLazyListState()
                // Re-runs when the count or room changes, scrolling to the newest message. An edit
                // replaces an item in place without changing the size, so it does not scroll.
                LaunchedEffect(msgs.size, peer) {
                    if (msgs.isNotEmpty()) listState.animateScrollToItem(msgs.size - 1)
                }
                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = Dimens.md),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Items are counted by position with a null key, so rows are identified by
                    // index rather than by message id.
                    items(
                        msgs.size,
                        null,
                        TeamChatScreenMessageContentType(msgs),
                    ) {
                        // The helper returns a lambda that is invoked here with the item scope and
                        // the index.
                        TeamChatScreenMessageRow(
                            msgs, msgs, meState, timeFmt, peerState, editingIdState, draftState, editErrorState,
                        )(this, it)
                    }
                }
            }
        }

        Column(Modifier.fillMaxWidth().padding(Dimens.md)) {
            // The edit banner appears only in edit mode. Its close button resets the same three
            // fields that the peer effect resets.
            if (editingId != null) {
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(EllavelCoral.copy(alpha = 0.10f))
                        .padding(horizontal = 14.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "✏️ Редагування",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    IconButton(
                        onClick = { editingId = null; editError = null; draft = "" },
                        modifier = Modifier.size(28.dp),
                    ) { Icon(Icons.Filled.Close, contentDescription = "Скасувати") }
                }
                Box(Modifier.size(Dimens.xs))
            }
            editError?.let {
                Text(it, Modifier.padding(bottom = Dimens.xs),
                    color = EllavelCoral, style = MaterialTheme.typography.labelSmall)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    placeholder = {
                        Text(
                            if (currentUser != null) "Написати «${currentUser.name}»…" else "Написати команді…"
                        )
                    },
                    shape = RoundedCornerShape(24.dp),
                    enabled = !sending,
                )
                Box(Modifier.size(8.dp))
                // One button serves both modes. Its enabled check means text is never blank here,
                // and setting sending before launching disables the button so a second tap cannot
                // start a second request.
                FilledIconButton(
                    onClick = {
                        val text = draft.trim()
                        val eid = editingId
                        if (eid != null) {
                            sending = true
                            scope.launch(
                                block = TeamChatScreenSaveEdit(
                                    repo, eid, text, msgs, sendingState, editErrorState, editingIdState, draftState,
                                ),
                            )
                        } else {
                            // The peer is captured before launching, so switching rooms during the
                            // request still targets the room the message was typed in. The draft
                            // is cleared at once in this branch but not in the edit branch.
                            val to = peer
                            draft = ""
                            sending = true
                            scope.launch(
                                block = TeamChatScreenSendMessage(
                                    repo, text, to, msgs, peerState, meState, usersState, unreadState,
                                    loadingState, sendingState,
                                ),
                            )
                        }
                    },
                    enabled = !sending && draft.isNotBlank(),
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = EllavelCoral, contentColor = Color.White,
                    ),
                ) {
                    // The icon and its description follow the mode: a check mark to save an edit,
                    // a send arrow otherwise.
                    if (editingId != null) Icon(Icons.Filled.Check, contentDescription = "Зберегти")
                    else Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Надіслати")
                }
            }
        }
    }
}

/** Fetches new or changed messages for the current room and marks it read. */
internal suspend fun poll(
    msgs: SnapshotStateList<TeamMessage>,
    repo: TeamChatRepository,
    peer: MutableState<String>,
    me: MutableState<String>,
    users: MutableState<List<TeamUser>>,
    unread: MutableState<Map<String, Int>>,
    loading: MutableState<Boolean>,
    reset: Boolean,
) {
    // With reset, the whole history is fetched from 0. Otherwise since is the latest of each
    // message's ts or edited_ts, so edits newer than the last post are still picked up. Example:
    // ts 100 and ts 120 edited at 150 give since 150, and an empty list gives 0.
    val since = if (reset) 0L
    else msgs.maxOfOrNull { maxOf(it.ts, it.edited_ts) } ?: 0L
    // A null or not-ok response leaves all state untouched, so loading stays true until a fetch
    // succeeds.
    val r = repo.list(since, peer.value) ?: return
    if (!r.ok) return
    // Identity, users and unread counts are replaced wholesale on each successful poll.
    me.value = r.me
    users.value = r.users
    unread.value = r.unread_rooms
    if (reset) {
        msgs.clear()
        msgs.addAll(r.messages)
    } else if (r.messages.isNotEmpty()) {
        // Merge by id: a known id is replaced in place, which is how edits appear, and an unknown
        // id is appended in server order.
        for (m in r.messages) {
            val idx = msgs.indexOfFirst { it.id == m.id }
            if (idx >= 0) msgs[idx] = m else msgs.add(m)
        }
    }
    // If the open room has unread messages, it is marked read and zeroed in a copy of the map so
    // its counter disappears without waiting for the next poll.
    if ((r.unread_rooms[peer.value] ?: 0) > 0) {
        repo.markRead(peer.value)
        unread.value = r.unread_rooms.toMutableMap().apply { put(peer.value, 0) }
    }
    // Cleared only after a successful response, so every failed attempt keeps the loading view.
    loading.value = false
}

/** Unread counter shown next to a room name, hidden for the open room. */
internal fun unreadSuffix(
    unread: MutableState<Map<String, Int>>,
    peer: MutableState<String>,
    id: String,
): String {
    // Example: with {"u1" to 3}, peer "" gives "  (3)" for id "u1", while peer "u1" gives ""
    // because the open room hides its own count.
    val n = unread.value[id] ?: 0
    return if (n > 0 && peer.value != id) "  ($n)" else ""
}

/**
 * Presence colours are used both for the dot on each chip avatar and for the online status text in
 * the header.
 */
private val OnlineGreen = Color(0xFF34C759)
private val OfflineGray = Color(0xFF9AA0A6)

/** Діловий аватар — коло з ініціалом, акцентний колір. */
@Composable
private fun TcAvatar(name: String, size: Int = 28) {
    // Takes the first character of the trimmed name in upper case, and falls back to "?" for a
    // blank name.
    val ch = name.trim().take(1).uppercase().ifBlank { "?" }
    Box(
        Modifier.size(size.dp).background(EllavelCoral.copy(alpha = 0.16f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The initial scales with the circle: size 28 gives 11.76 sp and size 20 gives 8.4 sp.
        Text(ch, color = EllavelCoral, fontSize = (size * 0.42).sp, fontWeight = FontWeight.Bold)
    }
}

/** Розділювач днів. */
@Composable
internal fun TcDaySeparator(label: String) {
    // Centres a pill-shaped caption across the full width of the list.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top) {
        Surface(shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f)) {
            Text(label,
                Modifier.padding(horizontal = 12.dp, vertical = 3.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws one message. Your own messages align right in coral. Others align left with an avatar, or
 * with a 28 dp spacer so consecutive messages line up. A long press opens a menu offering Edit
 * only when onEdit is given, plus Copy. combinedClickable needs the experimental opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun TcBubble(
    m: TeamMessage,
    mine: Boolean,
    showName: Boolean,
    showAvatar: Boolean,
    time: String,
    onEdit: (() -> Unit)? = null,
) {
    // Each bubble has its own menu flag, kept for as long as the bubble stays in composition.
    var menu by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current

    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        if (!mine) {
            if (showAvatar) TcAvatar(m.from_name)
            else Box(Modifier.size(28.dp))
            Box(Modifier.size(6.dp))
        }
        Box(contentAlignment = Alignment.TopStart) {
            // The small 4 dp corner sits at the bottom on the sender's side, which gives the
            // bubble its tail.
            val bubbleShape = RoundedCornerShape(
                topStart = 16.dp, topEnd = 16.dp,
                bottomEnd = if (mine) 4.dp else 16.dp,
                bottomStart = if (mine) 16.dp else 4.dp,
            )
            val bg = if (mine) EllavelCoral else MaterialTheme.colorScheme.surface
            // The click handler is empty because combinedClickable requires one, and only the long
            // press does anything.
            Surface(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(bubbleShape)
                    .combinedClickable(
                        onClick = {},
                        onLongClick = { menu = true },
                    ),
                shape = bubbleShape,
                tonalElevation = if (mine) 0.dp else 1.dp,
                shadowElevation = 1.dp,
                color = bg,
            ) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    if (showName) {
                        Text(
                            m.from_name,
                            color = EllavelCoral,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Text(
                        m.text,
                        color = if (mine) Color.White else MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Row(
                        Modifier.align(Alignment.End).padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val timeColor = if (mine) Color.White.copy(alpha = 0.75f)
                            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                        Text(time, color = timeColor, fontSize = 10.sp)
                        if (m.edited) {
                            Text(" · змінено", color = timeColor, fontSize = 10.sp)
                        }
                    }
                }
            }
            // Anchored to the surrounding Box, so the menu opens over the pressed bubble.
            DropdownMenu(
                expanded = menu,
                onDismissRequest = { menu = false },
            ) {
                if (onEdit != null) {
                    DropdownMenuItem(
                        text = { Text("Редагувати") },
                        onClick = { menu = false; onEdit() },
                    )
                }
                // Copies only the message text, without the name or time.
                DropdownMenuItem(
                    text = { Text("Скопіювати") },
                    onClick = { menu = false; clipboard.setText(AnnotatedString(m.text)) },
                )
            }
        }
    }
}

/**
 * ts is in seconds and is multiplied by 1000 for Calendar and Date. Today and yesterday are
 * matched by calendar day, ignoring time of day, and any other day is formatted as dd.MM.yyyy.
 */
internal fun dayLabel(ts: Long): String {
    val dd = Calendar.getInstance().apply { timeInMillis = ts * 1000L }
    val today = Calendar.getInstance()
    // Subtracting one from the day of year also moves across a year boundary, so on the first of
    // January yesterday falls in the previous year.
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    // The key joins year and day of year in the default time zone, so two instants match only when
    // they fall on the same local calendar day.
    fun key(c: Calendar) = "${c.get(Calendar.YEAR)}-${c.get(Calendar.DAY_OF_YEAR)}"
    return when (key(dd)) {
        key(today) -> "Сьогодні"
        key(yesterday) -> "Вчора"
        else -> SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(ts * 1000L))
    }
}
