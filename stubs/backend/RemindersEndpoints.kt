// Stand-in backend: reminders, their list and saves, done, cancel, snooze and "notified" (see Backend.kt).
package backend

import java.time.Instant

fun Backend.remindersEndpoints() {
    // All the reminders the user sees, or one client's, earliest first.
    route("reminders_list.php") { c ->
        val crmId = c.query["crm_id"]
        ok("reminders" to visible("reminders", c.user!!).filter { crmId == null || it.str("crm_id") == crmId }.sortedBy { it.long("reminder_at") })
    }
    // Dispatches on action: save (a new or changed reminder, scheduled again), cancel, done, notified, snooze, delete.
    route("reminders_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val id = b.str("id")
        val now = Instant.now().epochSecond
        if (b.str("action").ifBlank { "save" } == "save") {
            if (b.long("reminder_at") <= 0 || b.str("text").isBlank()) return@route Reply(200, obj(false, "error" to "Вкажіть час і текст"))
            if (id.isBlank()) logAction(c, b.str("crm_id"), b.str("phone"), b.str("client_name"), "rem_new", "Нагадування: " + b.str("text"))
            val fresh = b.with("status" to "scheduled", "fired_at" to 0, "send_status" to if (b.bool("auto_send")) "pending" else "skipped")
            return@route upsert("reminders", if (id.isBlank()) fresh.with("created_ts" to now) else fresh, c.user!!.login)
                ?.let { ok("id" to it) } ?: fail(404, "Нагадування не знайдено")
        }
        if (visible("reminders", c.user!!).none { it.str("id") == id }) return@route fail(404, "Нагадування не знайдено")
        val done = when (b.str("action")) {
            "cancel" -> update("reminders", id) { it.with("status" to "canceled") }
            "done" -> update("reminders", id) { it.with("status" to "done") }
            "notified" -> update("reminders", id) { it.with("status" to "notified", "fired_at" to now) }
            // The time comes in epoch seconds; a value in milliseconds is taken as such.
            "snooze" -> b.long("reminder_at").let { at -> at > 0 && update("reminders", id) { it.with("reminder_at" to if (at > 1_000_000_000_000) at / 1000 else at, "status" to "scheduled", "fired_at" to 0) } }
            "delete" -> remove("reminders", id)
            else -> return@route fail(400, "action")
        }
        if (done && b.str("action") == "done") visible("reminders", c.user).first { it.str("id") == id }
            .let { logAction(c, it.str("crm_id"), it.str("phone"), it.str("client_name"), "rem_done", "Виконано: " + it.str("text")) }
        if (done) ok() else fail(404, "Нагадування не знайдено")
    }
}
