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
    route("scripts_list.php") { _ -> synchronized(groups) { ok("groups" to groups.toList(), "scripts" to scripts.toList()) } }
    // One script for four operations, told apart by the body's action.
    route("scripts_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val id = b.str("id")
        synchronized(groups) {
            when (b.str("action")) {
                "group_save" -> {
                    if (b.str("name").isBlank()) return@route Reply(200, obj(false, "message" to "Вкажіть назву"))
                    val saved = upsert(groups, id, mapOf("name" to b.str("name"), "icon" to b.str("icon"), "color" to b.str("color")))
                    ok("id" to saved)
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
                    val saved = upsert(scripts, id, mapOf("name" to b.str("name"), "group_id" to b.str("group_id"),
                        "icon" to b.str("icon"), "color" to b.str("color"), "blocks" to blocks))
                    ok("id" to saved)
                }
                "script_delete" -> if (scripts.removeAll { it.str("id") == id }) ok() else Reply(200, obj(false, "message" to "Не знайдено"))
                else -> fail(400, "action")
            }
        }
    }
}

/** Replaces the fields of record [id] in [list], or adds a new record when [id] is blank; returns its id. */
private fun upsert(list: MutableList<JsonObject>, id: String, fields: Map<String, Any?>): String {
    val i = list.indexOfFirst { it.str("id") == id }
    val newId = if (i >= 0) id else UUID.randomUUID().toString()
    val record = JsonObject((if (i >= 0) list[i] else mapOf("order" to json(list.size))) + fields.mapValues { json(it.value) } + ("id" to json(newId)))
    if (i >= 0) list[i] = record else list.add(record)
    return newId
}
