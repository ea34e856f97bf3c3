/*
 * Wraps the month grid in a full-width card so the calendar can be one item of the reminders list.
 * It passes the active reminders, the shown month, the selection state and today's key straight to
 * RemindersCalendarScreenMonthGrid.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import java.util.Calendar
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.ui.components.EllavelCard

/**
 * List item that shows the month calendar inside a full-width EllavelCard.
 */
internal class RemindersCalendarScreenCalendarItem(
    private val active: List<Reminder>,
    private val shownMonth: MutableState<Calendar>,
    private val selectedEnd: MutableState<String>,
    private val selected: MutableState<String>,
    private val todayKey: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EllavelCard(Modifier.fillMaxWidth()) {
            // A new grid object is built on each composition and invoked at once with the card's
            // column scope.
            RemindersCalendarScreenMonthGrid(
                active,
                shownMonth,
                selectedEnd,
                selected,
                todayKey
            )(this)
        }
    }
}
