/*
 * Shows the website chat threads and keeps them fresh. A poll loop, started once per view model,
 * fetches the list right away and then every 8 seconds. Pull-to-refresh calls a separate refresh
 * path, and the view model's list state picks what is drawn: a loader, an error with retry, an
 * empty message, or the list. The ready list is sorted newest first and keyed by visitor id. Each
 * row is drawn by ChatScreenThreadItem, which turns a tap on a ChatCard into onOpen with that
 * thread's visitor id.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import systems.ellavel.app.data.ChatThread
import systems.ellavel.app.ui.ChatViewModel
import systems.ellavel.app.ui.ListUi
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.components.ErrorView
import systems.ellavel.app.ui.components.InitialsAvatar
import systems.ellavel.app.ui.components.LoadingView
import systems.ellavel.app.ui.theme.Dimens

/** The "chats" tab: the website chats, polled every 8 s; a tap hands the visitor id to [onOpen]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(onOpen: (String) -> Unit, selectedVid: String?, vm: ChatViewModel = viewModel()) {
    // The effect is keyed on the view model, so the loop survives recompositions. It is cancelled
    // when the screen leaves composition, at its delay, and restarts only for a new view model
    // instance.
    LaunchedEffect(vm) { ChatScreenPollLoop(vm)(this) }
    // The spinner follows vm.refreshing, not vm.state, so a pull keeps the current list on screen
    // instead of swapping it for LoadingView.
    PullToRefreshBox(isRefreshing = vm.refreshing, onRefresh = { vm.pullRefresh() }, modifier = Modifier.fillMaxSize()) {
        // Binding the state to s lets the branches below read the Failed message and the Ready
        // items.
        when (val s = vm.state) {
            ListUi.Loading -> LoadingView()
            is ListUi.Failed -> ErrorView(s.message) { vm.refresh() }
            is ListUi.Ready -> {
                // The list is re-sorted on each recomposition. sortedByDescending is stable, so
                // equal timestamps keep the server's order. For example, last_ts 100, 300, 200
                // gives 300, 200, 100.
                val list = s.items.sortedByDescending { it.last_ts }
                // The empty message appears only when the ready list has no threads; a failure
                // shows ErrorView instead.
                if (list.isEmpty()) EmptyView("Чатів немає")
                else LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = Dimens.lg),
                    verticalArrangement = Arrangement.spacedBy(Dimens.sm),
                    contentPadding = PaddingValues(vertical = Dimens.sm),
                ) {
                    // Keying rows by visitor_id lets a row keep its state when a poll re-sorts the
                    // list. Compose requires these keys to be unique within the list. Every
                    // content type is null, so all rows share one reuse pool.
                    items(
                        list.size,
                        ChatScreenItemKeyAt({ (it as ChatThread).visitor_id }, list),
                        ChatScreenItemContentTypeAt(
                            ChatScreenNoContentType, list,
                        ),
                    ) { index ->
                        ChatScreenThreadItem(list, selectedVid, onOpen)(this, index)
                    }
                }
            }
        }
    }
}

/** A chat in the list: the visitor's name (else phone), the last message, its time and the unread count. */
@Composable
fun ChatCard(t: ChatThread, selected: Boolean, onClick: () -> Unit) {
    // The name falls back step by step. A blank name uses the formatted phone, and if that is
    // blank too, a generic visitor label is used. The same name feeds the avatar initials.
    val name = t.name.ifBlank { uiPhone(t.phone) }.ifBlank { "Відвідувач" }
    // A selected card gets a 2 dp primary border and the others a 1 dp outline, so the selection
    // shows as both colour and width.
    Card(
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    ) {
        Row(Modifier.padding(Dimens.md), verticalAlignment = Alignment.CenterVertically) {
            InitialsAvatar(name, 40.dp)
            // weight(1f) gives the text column all the width left after the avatar and the time
            // column. Long names and messages then ellipsize instead of pushing the time off the
            // card.
            Column(Modifier.weight(1f).padding(horizontal = Dimens.md)) {
                Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The comment line appears only when it is not blank. It is shown in the primary
                // colour and cut to one line.
                if (t.comment.isNotBlank()) Text(t.comment, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary, maxLines = 1)
                Text(t.lastText, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Dimens.xs)) {
                Text(t.lastTime, style = MaterialTheme.typography.labelSmall)
                // The badge shows only for a positive unread count; zero shows nothing.
                if (t.unread > 0) Badge { Text("${t.unread}") }
            }
        }
    }
}
