/*
 * Draws one chat message in a lazy list, with a day separator above it when the day changes, and
 * groups consecutive messages from the same sender. It compares the message at the index in items
 * with the previous one taken from msgs, so the two lists are expected to share order and indices.
 * Only the user's own messages get an edit action, built over the shared editingId, draft and
 * editError states.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import systems.ellavel.app.data.TeamMessage
import systems.ellavel.app.ui.theme.Dimens

class TeamChatScreenMessageRow(
    private val items: List<TeamMessage>,
    private val msgs: SnapshotStateList<TeamMessage>,
    private val me: MutableState<String>,
    private val timeFmt: SimpleDateFormat,
    private val peer: MutableState<String>,
    private val editingId: MutableState<String?>,
    private val draft: MutableState<String>,
    private val editError: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val m = items[index]
        // The previous message comes from msgs, not items. At index 0 there is no previous
        // message, so the first row always gets a separator.
        val prev = if (index > 0) msgs[index - 1] else null
        // Comparing labels rather than raw timestamps treats two messages as the same day whenever
        // dayLabel gives them the same text.
        val showDay = prev == null || dayLabel(prev.ts) != dayLabel(m.ts)
        val mine = (m.from_id == me.value)
        // Consecutive message from the same sender on the same day
        val sameRun = (!showDay && prev != null && prev.from_id == m.from_id)
        Column(modifier = Modifier) {
            if (showDay) {
                Box(
                    modifier = Modifier.padding(vertical = Dimens.xs),
                    contentAlignment = Alignment.TopStart,
                ) {
                    TcDaySeparator(dayLabel(m.ts))
                }
            }
            // The sender name is shown only for others' messages that start a run, only when
            // peer is empty, and never for a blank name.
            val showSender = (!mine && !sameRun &&
                (peer.value == "") &&
                !m.from_name.isBlank())
            // The avatar shows only on the first bubble of a same-sender, same-day run.
            val showAvatar = (!sameRun)
            // ts is taken as seconds and multiplied by 1000 to give the milliseconds Date expects.
            val timeStr = timeFmt.format(Date(m.ts * 1000))
            TcBubble(
                m = m,
                mine = mine,
                showName = showSender,
                showAvatar = showAvatar,
                time = timeStr,
                onEdit = if (mine) {
                    // remember(m) keeps one edit action per message value, so an edited copy of
                    // the message gets a fresh action.
                    remember(m) {
                        TeamChatScreenStartEditAction(
                            m,
                            editingId,
                            draft,
                            editError,
                        )
                    }
                } else null,
            )
        }
    }
}
