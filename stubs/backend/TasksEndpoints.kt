// Stand-in backend: the task list and its saves (see Backend.kt).
package backend

import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

fun JsonObject.bool(key: String) = (this[key] as? kotlinx.serialization.json.JsonPrimitive)?.booleanOrNull ?: false

/** Applies [change] to the record of [kind] with [id]; false when there is none. */
fun Backend.update(kind: String, id: String, change: (JsonObject) -> JsonObject): Boolean = update(kind, { it.str("id") == id }, change)

/** Applies [change] to the first record of [kind] that [match] accepts; false when there is none. */
fun Backend.update(kind: String, match: (JsonObject) -> Boolean, change: (JsonObject) -> JsonObject): Boolean {
    val list = records.getOrPut(kind) { mutableListOf() }
    synchronized(list) {
        val i = list.indexOfFirst(match).takeIf { it >= 0 } ?: return false
        list[i] = change(list[i])
        return true
    }
}

/**
 * Saves [body] as a record of [kind]: a blank id makes a new record (owned by [login]), a known id
 * replaces its fields; "files" left out or null keeps the stored list. Returns the id.
 */
fun Backend.upsert(kind: String, body: JsonObject, login: String): String? {
    val fields = body.filterKeys { it != "action" && !(it == "files" && body[it] is kotlinx.serialization.json.JsonNull) }
    val id = body.str("id")
    if (id.isNotBlank()) return id.takeIf { update(kind, id) { JsonObject(it + fields) } }
    val newId = UUID.randomUUID().toString().take(8)
    val list = records.getOrPut(kind) { mutableListOf() }
    synchronized(list) { list.add(JsonObject(fields).with("id" to newId, "created_by" to login)) }
    return newId
}

/** The records of [kind] that [u] sees: an admin every one, others the ones shown to managers and their own. */
fun Backend.visible(kind: String, u: User) =
    records[kind].orEmpty().toList().filter { u.role == "admin" || it.bool("mgr_visible") || it.str("created_by") == u.login }

fun Backend.remove(kind: String, id: String) = records[kind]?.let { l -> synchronized(l) { l.removeIf { it.str("id") == id } } } ?: false

fun Backend.tasksEndpoints() {
    route("tasks_list.php") { c -> ok("tasks" to visible("tasks", c.user!!)) }
    // Dispatches on action: status, prio, delete; none is a save, which needs a title.
    route("tasks_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val id = b.str("id")
        val done = when (b.str("action")) {
            "status" -> update("tasks", id) { it.with("status" to b.str("status"), "done_date" to b.str("done_date")) }
            "prio" -> {
                val p = b["prio"]?.jsonPrimitive?.intOrNull?.coerceIn(0, 10) ?: return@route fail(400, "prio")
                update("tasks", id) { it.with("prio" to p, "priority" to if (p <= 3) "low" else if (p <= 6) "medium" else "high") }
            }
            "delete" -> remove("tasks", id)
            else -> {
                if (b.str("title").isBlank()) return@route Reply(200, obj(false, "error" to "Вкажіть назву"))
                return@route upsert("tasks", b, c.user!!.login)?.let { ok("id" to it) } ?: fail(404, "Задачу не знайдено")
            }
        }
        if (done) ok() else fail(404, "Задачу не знайдено")
    }
}
