package systems.ellavel.app.ui

import systems.ellavel.app.data.Reminder

/** Orders reminders by their time, earliest first. */
class DashboardViewModelLoadInnerLambdaInlinedSortedByClosure13x1<T> : Comparator<T> {
    /**
     * Ascending by reminder time; the casts throw if non-Reminder items are passed.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as Reminder).reminder_at, (b as Reminder).reminder_at)
}
