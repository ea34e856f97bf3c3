/*
 * Click action that opens an SMS composer for the reminder's phone, using an ACTION_SENDTO intent
 * with an smsto: URI.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import systems.ellavel.app.data.Reminder

internal class RemindersCalendarScreenSmsAction(
    private val reminder: Reminder,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // A blank phone makes the action do nothing.
        if (reminder.phone.isNotBlank()) {
            context.startActivity(
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("smsto:${reminder.phone}")
                )
            )
        }
    }
}
