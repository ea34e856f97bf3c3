package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Reminder

internal class RemindersCalendarScreenViberAction(
    private val reminder: Reminder,
    private val onOpenViber: Function1<String, Unit>
) : Function0<Unit> {
    override fun invoke() {
        // A blank phone does nothing, so onOpenViber never receives an empty string.
        if (reminder.phone.isNotBlank()) {
            // Keeps only digits; a local 10-digit number starting with 0 gets the "38" prefix
            onOpenViber.invoke(
                reminder.phone.filter { Character.isDigit(it) }.let {
                    // For example, "(050) 123-45-67" filters to "0501234567" and becomes
                    // "380501234567"; numbers of any other length pass through unchanged.
                    if (it.length == 10 && it.startsWith("0")) "38$it" else it
                }
            )
        }
    }
}
