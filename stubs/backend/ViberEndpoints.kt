// Stand-in backend: the Viber inbox (see Backend.kt). records["viber"] holds one thread per phone as
// the messenger delivers it (client_name, unread, the incoming messages); the app's replies are added
// to its messages, reading zeroes unread and viber_meta.php sets archived.
package backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

private fun JsonObject.viberLastTs(): Long = (chatMessages().map { it.long("ts") } + long("last_ts")).max()
private fun JsonObject.viberUnread(): Int = this["unread"]?.jsonPrimitive?.intOrNull ?: 0

fun Backend.viberEndpoints() {
    // Looked up on each call, as the list may be replaced whole.
    fun threads() = records.getOrPut("viber") { mutableListOf() }
    /** Applies [edit] to the thread of [phone] (matched on the last nine digits); false when there is none. */
    fun change(phone: String, edit: (JsonObject) -> JsonObject) =
        phoneTail(phone).isNotEmpty() && update("viber", { phoneTail(it.str("phone")) == phoneTail(phone) }, edit)

    // The threads, newest first, each with its CRM card's id when the phone has one.
    route("data_list.php?type=viber") { _ ->
        val list = threads().let { synchronized(it) { it.toList() } }.sortedByDescending { it.viberLastTs() }
        ok("records" to list.map { t ->
            t.with("last_ts" to t.viberLastTs(), "unread" to t.viberUnread(),
                "archived" to (t["archived"]?.jsonPrimitive?.booleanOrNull ?: false),
                "crm_client_id" to clientByPhone(t.str("phone"))?.str("id").orEmpty())
        })
    }
    // Sends a reply: it lands in the thread of that phone, a new thread when the number has none.
    route("viber_reply.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val phone = b.str("phone")
        val text = b.str("text").trim()
        if (phoneTail(phone).isEmpty() || text.isEmpty()) return@route Reply(200, obj(false, "error" to "Порожній номер або текст"))
        val msg = outMessage(text)
        if (!change(phone) { it.with("messages" to (it["messages"] as? JsonArray).orEmpty() + msg) }) {
            threads().let { synchronized(it) { it.add(JsonObject(mapOf("phone" to json(phone), "messages" to JsonArray(listOf(msg))))) } }
        }
        logAction(c, "", phone, "", "msg", "Viber: $text")
        ok("human" to "Надіслано")
    }
    route("viber_meta.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        if (change(b.str("phone")) { it.with("archived" to (b["archived"]?.jsonPrimitive?.booleanOrNull ?: false)) }) ok()
        else Reply(200, obj(false, "error" to "Діалог не знайдено"))
    }
    // GET stat.php?phone= marks the thread read.
    route("stat.php?phone") { c ->
        if (change(c.query["phone"].orEmpty()) { it.with("unread" to 0) }) ok() else fail(404, "Діалог не знайдено")
    }
    // The poll gate: the newest message's time and the unread total.
    route("api.php?action=viber_ts") { _ ->
        val list = threads().let { synchronized(it) { it.toList() } }
        ok("last_ts" to (list.maxOfOrNull { it.viberLastTs() } ?: 0L), "unread" to list.sumOf { it.viberUnread() })
    }
}
