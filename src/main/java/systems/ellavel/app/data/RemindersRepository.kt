/*
 * Wraps the reminder calls of ApiService so each runs on Dispatchers.IO and turns any thrown
 * exception into a fallback value. Cancel, delete, notified and done all go through the private
 * action helper, which sends the id with an action word and returns the server's ok flag. Snooze
 * does the same with a new time.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Нагадування через API.
 * Не кидає: при помилці повертає [] / false / відповідь з повідомленням помилки.
 */
class RemindersRepository(private val api: ApiService) {

    suspend fun list(crmId: String? = null): List<Reminder> = withContext(Dispatchers.IO) {
        // A failed request and an empty server list both return an empty list, so callers cannot
        // tell them apart.
        runCatching { api.remindersList(crmId).reminders }.getOrDefault(emptyList())
    }

    suspend fun save(req: ReminderSaveRequest): ReminderSaveResponse =
        withContext(Dispatchers.IO) {
            runCatching { api.reminderSave(req) }
                .getOrElse {
                    // On failure, returns ok=false with the exception's message, or the fixed text
                    // when that message is null.
                    ReminderSaveResponse(ok = false, message = it.message ?: "Помилка зв'язку")
                }
        }

    suspend fun cancel(id: String): Boolean = action(id, "cancel")

    suspend fun delete(id: String): Boolean = action(id, "delete")

    /** Помічає нагадування спрацьованим. */
    suspend fun notified(id: String): Boolean = action(id, "notified")

    /** Позначає нагадування виконаним. */
    suspend fun done(id: String): Boolean = action(id, "done")

    /** «Відкласти»: переносить нагадування на [reminderAt]. */
    suspend fun snooze(id: String, reminderAt: Long): Boolean =
        withContext(Dispatchers.IO) {
            runCatching { api.reminderSnooze(ReminderSnoozeRequest(id, reminderAt)).ok }
                .getOrDefault(false)
        }

    private suspend fun action(id: String, action: String): Boolean =
        withContext(Dispatchers.IO) {
            // A thrown call maps to false, so false means either a rejection or no answer.
            runCatching { api.reminderAction(ReminderActionRequest(id, action)).ok }
                .getOrDefault(false)
        }
}
