/*
 * Opens the phone's dialler with the reminder's number filled in through ellavelTelUri, without
 * placing the call. A blank number makes the tap do nothing.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.content.Intent
import systems.ellavel.app.data.Reminder

internal class RemindersCalendarScreenDialAction(
    private val reminder: Reminder,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        if (reminder.phone.isNotBlank()) {
            context.startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    ellavelTelUri(reminder.phone)
                )
            )
        }
    }
}
