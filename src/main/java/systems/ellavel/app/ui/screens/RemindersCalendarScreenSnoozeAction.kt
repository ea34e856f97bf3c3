/*
 * Click action that passes this reminder and the shared snoozeFor state to setSnoozeFor.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import systems.ellavel.app.data.Reminder

internal class RemindersCalendarScreenSnoozeAction(
    private val reminder: Reminder,
    private val snoozeFor: MutableState<Reminder?>
) : Function0<Unit> {
    override fun invoke() {
        setSnoozeFor(snoozeFor, reminder)
    }
}
