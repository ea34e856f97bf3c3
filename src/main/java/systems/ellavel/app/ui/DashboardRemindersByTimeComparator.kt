package systems.ellavel.app.ui

import systems.ellavel.app.data.Reminder

/** Orders reminders by their time, earliest first. */
class DashboardRemindersByTimeComparator : Comparator<Reminder> {
    /**
     * Ascending by reminder time.
     */
    override fun compare(a: Reminder, b: Reminder): Int =
        compareValues(a.reminder_at, b.reminder_at)
}
