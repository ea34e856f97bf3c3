// Stand-in backend: reply-script groups and scripts with their blocks (see Backend.kt).
package backend

import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun Backend.scriptsEndpoints() {
    val groups = records.getOrPut("script_groups") { mutableListOf() }
    val scripts = records.getOrPut("scripts") { mutableListOf() }
    // A new group or script goes last.
    fun fields(list: List<JsonObject>, id: String, vararg f: Pair<String, Any?>) =
        JsonObject(emptyMap()).with("id" to id, *f).let { if (id.isBlank()) it.with("order" to list.size) else it }
    route("scripts_list.php") { _ -> synchronized(groups) { ok("groups" to groups.toList(), "scripts" to scripts.toList()) } }
    // One script for four operations, told apart by the body's action.
    route("scripts_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val id = b.str("id")
        synchronized(groups) {
            when (b.str("action")) {
                "group_save" -> {
                    if (b.str("name").isBlank()) return@route Reply(200, obj(false, "message" to "Вкажіть назву"))
                    val saved = upsert("script_groups", fields(groups, id, "name" to b.str("name"), "icon" to b.str("icon"), "color" to b.str("color")), c.user!!.login)
                    saved?.let { ok("id" to it) } ?: Reply(200, obj(false, "message" to "Не знайдено"))
                }
                "group_delete" -> {
                    groups.removeAll { it.str("id") == id }
                    val own = scripts.filter { it.str("group_id") == id }
                    scripts.removeAll(own)
                    if (b.str("mode") != "with_scripts") own.forEach { scripts.add(JsonObject(it + ("group_id" to json("")))) }
                    ok()
                }
                "script_save" -> {
                    if (b.str("name").isBlank()) return@route Reply(200, obj(false, "message" to "Вкажіть назву"))
                    val blocks = b["blocks"]?.jsonArray.orEmpty().map { it.jsonObject }.map { k ->
                        mapOf("id" to k.str("id").ifBlank { UUID.randomUUID().toString() }, "title" to k.str("title"),
                            "text" to k.str("text"), "order" to (k["order"]?.jsonPrimitive?.intOrNull ?: 0))
                    }
                    val saved = upsert("scripts", fields(scripts, id, "name" to b.str("name"), "group_id" to b.str("group_id"),
                        "icon" to b.str("icon"), "color" to b.str("color"), "blocks" to blocks), c.user!!.login)
                    saved?.let { ok("id" to it) } ?: Reply(200, obj(false, "message" to "Не знайдено"))
                }
                "script_delete" -> if (scripts.removeAll { it.str("id") == id }) ok() else Reply(200, obj(false, "message" to "Не знайдено"))
                else -> fail(400, "action")
            }
        }
    }
}
