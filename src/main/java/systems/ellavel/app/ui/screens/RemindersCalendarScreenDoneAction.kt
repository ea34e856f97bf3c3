/*
 * Click handler for a reminder's done button. It holds the reminder and what doDone needs, and
 * calls doDone when invoked.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.Reminder

internal class RemindersCalendarScreenDoneAction(
    private val reminder: Reminder,
    private val scope: CoroutineScope,
    private val context: Context,
    private val all: MutableState<List<Reminder>>
) : Function0<Unit> {
    override fun invoke() {
        doDone(scope, context, all, reminder)
    }
}
