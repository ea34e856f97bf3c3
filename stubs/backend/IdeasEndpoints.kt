// Stand-in backend: the ideas board and its saves (see Backend.kt).
package backend

import java.time.LocalDate
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

fun Backend.ideasEndpoints() {
    route("data_list.php?type=ideas") { c -> ok("records" to visible("ideas", c.user!!)) }
    // Dispatches on action: status, vote (one more), delete; none is a save, which needs a title.
    route("ideas_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val id = b.str("id")
        val done = when (b.str("action")) {
            "status" -> update("ideas", id) { it.with("status" to b.str("status")) }
            "vote" -> update("ideas", id) { it.with("votes" to (it["votes"]?.jsonPrimitive?.intOrNull ?: 0) + 1) }
            "delete" -> remove("ideas", id)
            else -> {
                if (b.str("title").isBlank()) return@route Reply(200, obj(false, "error" to "Вкажіть назву"))
                val fresh = if (id.isBlank()) b.with("author" to b.str("author").ifBlank { c.user!!.name },
                    "created_date" to LocalDate.now().toString(), "votes" to 0) else b
                return@route upsert("ideas", fresh, c.user!!.login)?.let { ok("id" to it) } ?: fail(404, "Ідею не знайдено")
            }
        }
        if (done) ok() else fail(404, "Ідею не знайдено")
    }
}
