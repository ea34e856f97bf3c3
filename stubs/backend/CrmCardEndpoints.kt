// Stand-in backend: what the CRM client card reads (see Backend.kt). client_history.php gathers the
// client's deals with their payments, what users did to the card (records["crm_log"]), the last call
// or Viber message and the next reminder; client_extras.php its calls, status moves and next payment
// due by its deals' schedules; crm_touch.php logs that a user opened the card.
package backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** The client by id, else by phone. */
private fun Backend.crmCardClient(id: String?, phone: String?): JsonObject? =
    clients().firstOrNull { it.str("id") == id.orEmpty() && id.orEmpty().isNotBlank() } ?: clientByPhone(phone.orEmpty())

/** The client's deals that [c]'s user sees, by card or phone, with their payments worked in (dealView). */
private fun Backend.crmCardDeals(c: Call, client: JsonObject): List<JsonObject> {
    val tails = client.allPhones().map(::phoneTail)
    return visible("deals", c.user!!).filter { it.str("crm_id") == client.str("id") || phoneTail(it.str("phone")) in tails }.map { dealView(it) }
}

fun Backend.crmCardEndpoints() {
    route("client_history.php") { c ->
        val client = crmCardClient(c.query["crm_id"], c.query["phone"]) ?: return@route Reply(200, obj(false, "error" to "Картку не знайдено"))
        val id = client.str("id")
        val tails = client.allPhones().map(::phoneTail)
        val deals = crmCardDeals(c, client).map { d -> mapOf("id" to d.str("id"), "title" to d.str("title"), "amount" to d.num("amount"),
                "paid" to d.num("paid_amount"), "status" to d.str("status"), "ts" to d.long("created_ts")) }
        val events = records["crm_log"].orEmpty().toList().filter { it.str("crm_id") == id && it.str("kind") != "open" }
            .sortedByDescending { it.long("ts") }.map { mapOf("ts" to it.long("ts"), "type" to it.str("kind"), "text" to it.str("text"), "by" to it.str("by")) }
        val contacts = records["calls"].orEmpty().toList().filter { phoneTail(it.str("phone")) in tails }.map { it.long("ts") } +
            records["viber"].orEmpty().toList().filter { phoneTail(it.str("phone")) in tails }
                .flatMap { t -> t.chatMessages().map { it.long("ts") } }
        val nextRem = records["reminders"].orEmpty().toList().filter { it.str("crm_id") == id && it.str("status") == "scheduled" }
            .minOfOrNull { it.long("reminder_at") } ?: 0L
        ok("last_contact" to (contacts.maxOrNull() ?: 0L), "next_rem" to nextRem, "deals" to deals, "events" to events,
            "d_sum" to deals.filter { it["status"] != "cancelled" }.sumOf { it["amount"] as Double }, "d_paid" to deals.sumOf { it["paid"] as Double })
    }
    route("client_extras.php") { c ->
        val client = crmCardClient(c.query["id"], c.query["phone"]) ?: return@route Reply(200, obj(false, "error" to "Картку не знайдено"))
        val tails = client.allPhones().map(::phoneTail)
        val calls = records["calls"].orEmpty().toList().filter { phoneTail(it.str("phone")) in tails }.sortedByDescending { it.long("ts") }
            .map { k -> mapOf("num" to k.str("phone"), "id" to k.str("id"), "ts" to k.long("ts"), "date" to k.str("date"), "time" to k.str("time"),
                "type" to k.str("type_label"), "dur" to k.str("duration_str"), "answered" to (k.str("answered") == "true"), "tr" to k.str("transcript").isNotBlank()) }
        val moves = records["crm_log"].orEmpty().toList().filter { it.str("crm_id") == client.str("id") && it.str("kind") == "move" }
            .map { mapOf("ts" to it.long("ts"), "by" to it.str("by"), "note" to it.str("text")) }
        // The earliest schedule item the payments don't cover yet, less what they cover of it.
        val nextPay = crmCardDeals(c, client).flatMap { d ->
            var owed = -d.num("paid_amount")
            d["schedule"]?.jsonArray.orEmpty().map { it.jsonObject }.map { s -> owed += s.num("amount"); Triple(d, s, owed) }
        }.filter { it.second.str("status") != "paid" }.minByOrNull { it.second.str("due_date") }?.let { (d, s, owed) ->
            mapOf("date" to s.str("due_date"), "sum" to owed, "label" to d.str("title"), "overdue" to (s.str("status") == "overdue"))
        }
        ok("calls" to calls, "moves" to moves, "next_pay" to nextPay)
    }
    route("crm_touch.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val client = crmCardClient(b.str("id"), b.str("phone")) ?: return@route Reply(200, obj(false, "error" to "Картку не знайдено"))
        logClient(c, client, "open", "Картку відкрито")
        ok()
    }
}
