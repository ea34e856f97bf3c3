package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.ReminderScheduler
import systems.ellavel.app.data.Reminder
import systems.ellavel.app.data.ServiceLocator

/**
 * Coroutine body that snoozes a reminder to newAt, in epoch seconds like reminder_at.
 */
internal class RemindersCalendarScreenSnoozeCall(
    private val reminder: Reminder,
    private val newAt: Long,
    private val context: Context,
    private val snoozeFor: MutableState<Reminder?>,
    private val scope: CoroutineScope,
    private val all: MutableState<List<Reminder>>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on the main dispatcher it is launched with, because it shows a Toast and writes Compose
     * state after the repository call returns.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The repository is written first. Only when snooze returns true is the alarm moved, so a
        // failed save keeps the old alarm.
        if (ServiceLocator.remindersRepository.snooze(reminder.id, newAt)) {
            // Rescheduling errors are ignored; the snooze is already stored
            runCatching {
                ReminderScheduler.cancel(context, reminder.id)
                // The copy has reminder_at set to newAt and status set to "scheduled", so the
                // scheduler sees the new time.
                ReminderScheduler.schedule(context, reminder.copy(reminder_at = newAt, status = "scheduled"))
            }
            // The Toast is shown even if rescheduling the alarm failed, since the new time is
            // already saved.
            Toast.makeText(context, "⏰ Перенесено", Toast.LENGTH_SHORT).show()
            // Clearing snoozeFor closes the dialog only on success. On failure it stays open for
            // another try.
            setSnoozeFor(snoozeFor, null)
            // The reload brings in the server's copy, so the reminder moves to its new day and
            // time in the calendar and the list.
            reload(scope, all)
        } else {
            fail(context)
        }
    }
}
