/*
 * Tap handler for a reminder's client name. It opens the client by its CRM id and does nothing
 * when that id is blank.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Reminder

internal class RemindersCalendarScreenOpenClientAction(
    private val reminder: Reminder,
    private val onOpenClient: Function1<String, Unit>
) : Function0<Unit> {
    override fun invoke() {
        if (reminder.crm_id.isNotBlank()) {
            onOpenClient.invoke(reminder.crm_id)
        }
    }
}
