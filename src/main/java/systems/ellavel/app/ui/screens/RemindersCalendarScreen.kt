/*
 * Builds the reminders screen. It loads every reminder, keeps the scheduled and notified ones, and
 * shows them as a month grid with per-day dots above a list grouped by day. Tapping a day or a day
 * range in the grid narrows the list. The state is a set of remembered MutableStates created in
 * RemindersCalendarScreen and handed down through the list-content, calendar-item and month-grid
 * classes, which read and write it directly. Done and cancel go through settle, which asks the
 * repository, drops the local alarm and reloads. Snooze opens a dialog whose choice goes to a
 * separate snooze call. Days are compared as zero-padded yyyy-MM-dd strings, whose text order
 * matches date order.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.ReminderScheduler
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.ui.components.EllavelCard
import systems.ellavel.app.ui.components.EllavelOutlinedButton
import systems.ellavel.app.ui.components.EmptyView
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import systems.ellavel.app.ui.theme.EllavelGreen
import systems.ellavel.app.ui.theme.EllavelPurple
import systems.ellavel.app.ui.components.toastOnMain

/**
 * The Ukrainian locale supplies the month and weekday names for every date formatter in this file.
 */
private val uk = Locale("uk")

/** "yyyy-MM-dd" of a day, the key the calendar and the list share. */
private fun dayKey(c: Calendar) = "%04d-%02d-%02d".format(c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH])

/**
 * reminder_at is in seconds, so it is scaled to milliseconds. The day is taken in the device's
 * default time zone.
 */
private fun dayKeyOf(ts: Long) = dayKey(Calendar.getInstance().apply { timeInMillis = ts * 1000 })

/**
 * Every reminder in a month calendar and, below it, a list by day: the chosen days, or all that wait.
 * A reminder can be dialled, written to, marked done, snoozed, cancelled, and its client opened.
 */
@Composable
fun RemindersCalendarScreen(onOpenClient: (String) -> Unit, onOpenViber: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds every reminder as last loaded, of all statuses; filtering happens below on each
    // composition.
    val all = remember { mutableStateOf<List<Reminder>>(emptyList()) }
    // This counter exists only to be bumped: each increment restarts the LaunchedEffect below and
    // so triggers a reload.
    val refresh = remember { mutableStateOf(0) }
    // Starts at the current month. The arrows replace it with a shifted copy, which is what makes
    // the grid redraw.
    val shownMonth = remember { mutableStateOf(Calendar.getInstance()) }
    // This is the start of the chosen day range as a day key. A blank value means no choice, and
    // the list then shows every active day.
    val selected = remember { mutableStateOf("") }
    // This is the end of the range. It stays blank while a single day is picked, and the range is
    // then that one day.
    val selectedEnd = remember { mutableStateOf("") }
    // Holds the reminder whose snooze dialog is open, or null when no dialog is open.
    val snoozeFor = remember { mutableStateOf<Reminder?>(null) }
    // The effect runs on first composition and again whenever refresh changes. The load itself is
    // launched on the screen scope, not in the effect's own coroutine.
    LaunchedEffect(refresh.value) { reload(scope, all) }
    // Seconds, the same unit as reminder_at. The value is taken at composition, so due colouring
    // and snooze bases change only when the screen recomposes.
    val now = System.currentTimeMillis() / 1000
    // Done and cancelled reminders leave the calendar; scheduled and rung ones wait for an answer.
    val active = all.value.filter { it.status == "scheduled" || it.status == "notified" }.sortedBy { it.reminder_at }
    // With && binding tighter than ||, a day passes when nothing is picked, or when it lies
    // between selected and the end by string order. A blank end counts as the start, so start day
    // 5 alone keeps day 5 only, while start 5 with end 9 keeps days 5 through 9.
    val remindersByDay = active.groupBy { dayKeyOf(it.reminder_at) }.filterKeys { day ->
        selected.value.isBlank() || day >= selected.value && day <= selectedEnd.value.ifBlank { selected.value }
    }
    // The content is a class instance that carries all this state into populateRemindersList; it
    // is rebuilt on each composition with the current values.
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = PaddingValues(Dimens.lg), verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        content = RemindersCalendarScreenListContent(
            remindersByDay, shownMonth, active, selectedEnd, selected, snoozeFor, dayKeyOf(now), now,
            context, onOpenViber, scope, onOpenClient, all, refresh,
        ),
    )
    // With no reminder to snooze the function returns here, so the dialog below is not composed.
    val snoozed = snoozeFor.value ?: return
    // Snoozing moves the reminder on from its own time, or from now when it is already due.
    val from = maxOf(now, snoozed.reminder_at)
    AlertDialog(
        onDismissRequest = { setSnoozeFor(snoozeFor, null) },
        title = { Text("⏰ Відкласти") },
        text = {
            Column {
                // The offsets are in seconds, matching reminder_at. Each tap launches
                // RemindersCalendarScreenSnoozeCall on the main dispatcher with the reminder and
                // the new time from + by.
                listOf("На 15 хвилин" to 900L, "На годину" to 3600L, "На день" to 86400L).forEach { (label, by) ->
                    TextButton(onClick = {
                        scope.launch(Dispatchers.Main, block = RemindersCalendarScreenSnoozeCall(snoozed, from + by, context, snoozeFor, scope, all))
                    }) { Text(label) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { EllavelOutlinedButton(onClick = { setSnoozeFor(snoozeFor, null) }) { Text("Закрити") } },
    )
}

/** The list's content: the calendar card, a header with the choice, then each day and its reminders. */
internal fun populateRemindersList(
    remindersByDay: Map<String, List<Reminder>>,
    shownMonth: MutableState<Calendar>,
    active: List<Reminder>,
    selectedEnd: MutableState<String>,
    selected: MutableState<String>,
    snoozeFor: MutableState<Reminder?>,
    todayKey: String,
    now: Long,
    context: Context,
    onOpenViber: (String) -> Unit,
    scope: CoroutineScope,
    onOpenClient: (String) -> Unit,
    all: MutableState<List<Reminder>>,
    refresh: MutableState<Int>,
    list: LazyListScope,
) = with(list) {
    // The calendar card is always the first item, even when no day has reminders.
    item { RemindersCalendarScreenCalendarItem(active, shownMonth, selectedEnd, selected, todayKey)(this) }
    // The header title says whether a day choice is active. Clearing both keys shows all days
    // again, and the refresh button bumps the counter that reloads.
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (selected.value.isBlank()) "Усі нагадування" else "Обрані дні", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            if (selected.value.isNotBlank()) TextButton(onClick = { selected.value = ""; selectedEnd.value = "" }) { Text("Усі") }
            TextButton(onClick = { refresh.value++ }) { Text("Оновити") }
        }
    }
    // The list is empty both when nothing is active and when the chosen range holds no reminders.
    if (remindersByDay.isEmpty()) item { EmptyView("Нагадувань немає") }
    // Each day becomes a keyed header followed by its reminders. groupBy and filterKeys keep the
    // order of first appearance, and active is sorted by time, so days come out in ascending
    // order.
    remindersByDay.forEach { (day, reminders) ->
        item(key = day) {
            // The day key is parsed back into a date only to format it with month and weekday
            // names. It was built by dayKey in this same pattern, so parsing succeeds.
            val label = SimpleDateFormat("d MMMM, EEEE", uk).format(SimpleDateFormat("yyyy-MM-dd", uk).parse(day)!!)
            Text(if (day == todayKey) "Сьогодні, $label" else label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Reminder ids serve as item keys, so a row keeps its identity when the list shifts; every
        // row shares one null content type.
        items(
            reminders.size,
            key = RemindersCalendarScreenReminderKey({ (it as Reminder).id }, reminders),
            contentType = RemindersCalendarScreenReminderContentType(
                RemindersCalendarScreenNoContentType, reminders,
            ),
        ) { i -> RemindersCalendarItem(reminders[i], now, context, scope, all, snoozeFor, onOpenViber, onOpenClient) }
    }
}

/** One reminder: time (coral when due), client, phone, text, and its actions. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RemindersCalendarItem(
    reminder: Reminder,
    now: Long,
    context: Context,
    scope: CoroutineScope,
    all: MutableState<List<Reminder>>,
    snoozeFor: MutableState<Reminder?>,
    onOpenViber: (String) -> Unit,
    onOpenClient: (String) -> Unit,
) {
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    EllavelCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The time is shown as HH:mm, in coral once reminder_at is at or before now and in
            // purple before that.
            Text(
                SimpleDateFormat("HH:mm", uk).format(reminder.reminder_at * 1000),
                color = if (reminder.reminder_at <= now) EllavelCoral else EllavelPurple, fontWeight = FontWeight.Bold,
            )
            // Tapping the name opens the client only when the reminder carries a CRM id.
            Text(
                reminder.client_name.ifBlank { "Без клієнта" },
                Modifier.weight(1f).padding(start = Dimens.sm)
                    .clickable(onClick = RemindersCalendarScreenOpenClientAction(reminder, onOpenClient)),
                style = MaterialTheme.typography.titleSmall,
            )
            // A notified reminder gets a label; scheduled ones show none.
            if (reminder.status == "notified") Text("Сповіщено", color = EllavelGreen, style = MaterialTheme.typography.labelSmall)
        }
        if (reminder.phone.isNotBlank()) Text(uiPhone(reminder.phone), color = dim, style = MaterialTheme.typography.bodySmall)
        if (reminder.text.isNotBlank()) Text(reminder.text, style = MaterialTheme.typography.bodyMedium)
        // The six action buttons wrap onto further lines when they do not fit the card's width.
        FlowRow {
            TextButton(onClick = RemindersCalendarScreenDialAction(reminder, context)) { Text("📞") }
            TextButton(onClick = RemindersCalendarScreenViberAction(reminder, onOpenViber)) { Text("Viber") }
            TextButton(onClick = RemindersCalendarScreenSmsAction(reminder, context)) { Text("SMS") }
            TextButton(onClick = RemindersCalendarScreenDoneAction(reminder, scope, context, all)) { Text("✓ Виконано") }
            TextButton(onClick = RemindersCalendarScreenSnoozeAction(reminder, snoozeFor)) { Text("⏰ Відкласти") }
            TextButton(onClick = RemindersCalendarScreenCancelAction(reminder, scope, context, all)) { Text("✕ Скасувати") }
        }
    }
}

/**
 * The month grid, weeks from Monday: a day with reminders shows a dot for each (three at most),
 * today is coral. A tap picks a day; a tap on a later day while one is picked stretches it to a range.
 */
internal class RemindersCalendarScreenMonthGrid(
    private val active: List<Reminder>,
    private val shownMonth: MutableState<Calendar>,
    private val selectedEnd: MutableState<String>,
    private val selected: MutableState<String>,
    private val todayKey: String,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        val month = shownMonth.value
        // The shift works on a clone, so the Calendar held in shownMonth is never mutated in
        // place; assigning the copy is the state change that triggers a redraw.
        fun moved(by: Int) = (month.clone() as Calendar).apply { add(Calendar.MONTH, by) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { shownMonth.value = moved(-1) }) { Text("‹") }
            Text(SimpleDateFormat("LLLL yyyy", uk).format(month.time), Modifier.weight(1f), textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = { shownMonth.value = moved(1) }) { Text("›") }
        }
        Row {
            listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Нд").forEach {
                Text(it, Modifier.weight(1f), textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        val first = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // This counts the blank cells before day 1 in a Monday-first week. DAY_OF_WEEK runs from
        // Sunday=1 to Saturday=7, so Monday gives (2+5)%7=0 and Sunday gives (1+5)%7=6.
        val lead = (first[Calendar.DAY_OF_WEEK] + 5) % 7
        val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Dots count reminders per day across all active ones, not only those in the shown month.
        val counts = active.groupingBy { dayKeyOf(it.reminder_at) }.eachCount()
        // This is the highlight end; with no end picked, the range is the start day alone.
        val end = selectedEnd.value.ifBlank { selected.value }
        // The row count is the cells rounded up to whole weeks; for example, lead 6 and 31 days
        // give (6+31+6)/7 = 6 rows.
        for (week in 0 until (lead + days + 6) / 7) Row {
            for (col in 0..6) Box(Modifier.weight(1f).height(44.dp), contentAlignment = Alignment.Center) {
                // This is the day of month in the cell. Values below 1 or above days are padding
                // and leave the box empty; for example, week 0, column 0 with lead 3 gives -2.
                val d = week * 7 + col - lead + 1
                if (d in 1..days) {
                    val key = dayKey((first.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, d) })
                    // String comparison is valid here because the keys are zero-padded yyyy-MM-dd.
                    val picked = selected.value.isNotBlank() && key >= selected.value && key <= end
                    Column(
                        Modifier.fillMaxSize().background(if (picked) EllavelPurple.copy(alpha = 0.3f) else Color.Transparent).clickable {
                            // A tap on a later day while only a start is picked closes the range.
                            // Any other tap starts a fresh single-day choice: an earlier or equal
                            // day, or any day once a range is complete.
                            if (selected.value.isNotBlank() && selectedEnd.value.isBlank() && key > selected.value) selectedEnd.value = key
                            else { selected.value = key; selectedEnd.value = "" }
                        },
                        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
                    ) {
                        // Today is marked in bold coral, whether or not it is picked.
                        Text("$d", color = if (key == todayKey) EllavelCoral else MaterialTheme.colorScheme.onSurface, fontWeight = if (key == todayKey) FontWeight.Bold else null)
                        // Three or more reminders show three dots. Days without reminders have no
                        // entry in counts and show nothing.
                        counts[key]?.let { Text("•".repeat(minOf(it, 3)), color = EllavelPurple, style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}

/** Loads every reminder into [all]. */
fun reload(scope: CoroutineScope, all: MutableState<List<Reminder>>) {
    // The whole list is replaced once the repository returns; the caller does not wait for it.
    scope.launch { all.value = ServiceLocator.remindersRepository.list() }
}

/** Tells of a refused request; the caller may resume on the thread that answered it. */
fun fail(context: Context) {
    toastOnMain(context, "Не вдалося, спробуйте ще")
}

/**
 * A reminder opens the snooze dialog for it, and null closes the dialog.
 */
fun setSnoozeFor(snoozeFor: MutableState<Reminder?>, reminder: Reminder?) {
    snoozeFor.value = reminder
}

/** Marks the reminder done at the server; its alarm is then dropped and the list reloaded. */
fun doDone(scope: CoroutineScope, context: Context, all: MutableState<List<Reminder>>, reminder: Reminder) =
    settle(scope, context, all, reminder) { ServiceLocator.remindersRepository.done(it) }

/** Cancels the reminder at the server; its alarm is then dropped and the list reloaded. */
fun doCancel(scope: CoroutineScope, context: Context, all: MutableState<List<Reminder>>, reminder: Reminder) =
    settle(scope, context, all, reminder) { ServiceLocator.remindersRepository.cancel(it) }

/**
 * This is the shared path for done and cancel. The request runs with the reminder id, and only a
 * true answer cancels the local alarm and reloads. A false answer shows a toast and leaves local
 * state as it was.
 */
private fun settle(scope: CoroutineScope, context: Context, all: MutableState<List<Reminder>>, reminder: Reminder, request: suspend (String) -> Boolean) {
    scope.launch {
        if (request(reminder.id)) {
            // The alarm is dropped only after the server agreed, so a refused request leaves it
            // scheduled.
            ReminderScheduler.cancel(context, reminder.id)
            // The reload starts its own coroutine on the same scope rather than running inline.
            reload(scope, all)
        } else fail(context)
    }
}
