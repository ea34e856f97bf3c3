// Stand-in backend: the incoming leads of the data file (see Backend.kt), newest first, with the
// comment, temperature and contact mark that users give them; a lead is known by its ts.
package backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Applies [change] to the lead [ts]; a reply saying there is no such lead when there is none. */
private fun Backend.leadsUpdate(ts: String, change: (JsonObject) -> JsonObject): Reply {
    val list = records.getOrPut("leads") { mutableListOf() }
    synchronized(list) {
        val i = list.indexOfFirst { it.str("ts") == ts }.takeIf { ts.isNotBlank() && it >= 0 } ?: return fail(404, "Заявку не знайдено")
        list[i] = change(list[i])
    }
    return ok()
}

fun Backend.leadsEndpoints() {
    route("data_list.php?type=leads") { ok("records" to records["leads"].orEmpty().toList().sortedByDescending { it.long("ts") }) }
    // field "comment" sets the text, "temp" the temperature.
    route("save_comment.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        when (b.str("field")) {
            "comment" -> leadsUpdate(b.str("ts")) { it.with("comment" to b.str("text")) }
            "temp" -> leadsUpdate(b.str("ts")) { it.with("temp" to b.str("temp")) }
            else -> fail(400, "field")
        }
    }
    // on 1 marks the lead contacted now by the user, on 0 clears the mark.
    route("lead_contact.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val on = b["on"]?.jsonPrimitive?.intOrNull == 1
        leadsUpdate(b.str("ts")) {
            it.with("contact_at" to if (on) System.currentTimeMillis() / 1000 else 0L, "contact_by" to if (on) c.user!!.name else "")
        }
    }
}
