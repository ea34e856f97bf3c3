/*
 * Packs every piece of reminders-screen state into one object that LazyColumn takes as its content
 * function. Invoking it with the list scope hands all of that state, unchanged, to
 * populateRemindersList, which adds the calendar, the header and the day items.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.Reminder

class RemindersCalendarScreenListContent(
    private val remindersByDay: Map<String, List<Reminder>>,
    private val shownMonth: MutableState<Calendar>,
    private val active: List<Reminder>,
    private val selectedEnd: MutableState<String>,
    private val selected: MutableState<String>,
    private val snoozeFor: MutableState<Reminder?>,
    private val todayKey: String,
    private val now: Long,
    private val context: Context,
    private val onOpenViber: (String) -> Unit,
    private val scope: CoroutineScope,
    private val onOpenClient: (String) -> Unit,
    private val all: MutableState<List<Reminder>>,
    private val refresh: MutableState<Int>
) : (LazyListScope) -> Unit {
    /**
     * The screen builds this object anew on each composition, so plain values such as now and
     * todayKey are those of that composition. The MutableStates let the items write back.
     */
    override fun invoke(listScope: LazyListScope): Unit =
        populateRemindersList(
            remindersByDay,
            shownMonth,
            active,
            selectedEnd,
            selected,
            snoozeFor,
            todayKey,
            now,
            context,
            onOpenViber,
            scope,
            onOpenClient,
            all,
            refresh,
            listScope
        )
}
