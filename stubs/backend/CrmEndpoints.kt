// Stand-in backend: CRM clients (see Backend.kt). The list, crm_save.php's operations on the clients,
// the duplicate groups of crm_dups.php and the feed rows of crm_feed.php, built from the clients and
// the incoming leads with the messages, calls, deals and reminders held for their phones. What users
// do to a client is kept in records["crm_log"].
package backend

import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

private val statusTitles = mapOf(
    "new" to "Новий", "negotiation" to "Перемовини", "agreed" to "Погоджено",
    "in_dev" to "В розробці", "delivered" to "Здано", "canceled" to "Відмова",
)

/** The fields a save may set; the rest the server keeps. */
private val editable = listOf(
    "name", "phone", "service", "price", "prepaid", "status", "pay", "temp", "source", "notes", "next_call",
    "mgr_visible", "sub_active", "sub_amount", "sub_day", "sub_period", "sub_notify", "sub_channel",
)

/** Phones match on their last nine digits, as the app matches them. */
fun phoneTail(p: String) = p.filter(Char::isDigit).takeLast(9)

fun JsonObject.with(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(this + fields.map { (k, v) -> k to json(v) })

fun JsonObject.strings(key: String): List<String> = (this[key] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }

fun JsonObject.long(key: String): Long = (this[key] as? JsonPrimitive)?.let { it.longOrNull ?: it.content.toLongOrNull() } ?: 0L

/** The primary phone first, then the extra ones. */
fun JsonObject.allPhones(): List<String> = (listOf(str("phone")) + strings("phones")).filter { it.isNotBlank() }

fun Backend.clients(): MutableList<JsonObject> = records.getOrPut("crm") { mutableListOf() }

fun Backend.clientByPhone(phone: String): JsonObject? = phoneTail(phone).takeIf { it.isNotEmpty() }?.let { t ->
    clients().firstOrNull { c -> c.allPhones().any { phoneTail(it) == t } }
}

/** Replaces the client [id] with what [change] makes of it; null when there is no such client. */
fun Backend.updateClient(id: String, change: (JsonObject) -> JsonObject): JsonObject? {
    val list = clients()
    val i = list.indexOfFirst { it.str("id") == id }.takeIf { it >= 0 } ?: return null
    return change(list[i]).also { list[i] = it }
}

/** Records what a user did to a client, for the activity report. */
fun Backend.logClient(c: Call, client: JsonObject, kind: String, text: String) {
    records.getOrPut("crm_log") { mutableListOf() }.add(JsonObject(mapOf(
        "ts" to json(System.currentTimeMillis() / 1000), "crm_id" to json(client.str("id")),
        "phone" to json(client.str("phone")), "name" to json(client.str("name")),
        "uid" to json(c.user!!.id), "by" to json(c.user.name), "kind" to json(kind), "text" to json(text),
    )))
}

fun Backend.newClient(c: Call, fields: Map<String, Any?>): JsonObject {
    val now = System.currentTimeMillis() / 1000
    val client = JsonObject(mapOf(
        "id" to json("c" + UUID.randomUUID().toString().take(8)), "resp" to json(c.user!!.name),
        "status" to json("new"), "pay" to json(""), "source" to json("other"), "archived" to json(false),
        "ts" to json(now), "date_added" to json(LocalDate.now().toString()),
    )).with(*fields.toList().toTypedArray())
    clients().add(client)
    logClient(c, client, "save", "Нова картка")
    return client
}

private fun statusText(from: String, to: String) = "Статус: ${statusTitles[from] ?: from} → ${statusTitles[to] ?: to}"

fun Backend.crmEndpoints() {
    route("data_list.php?type=crm") { c ->
        val mine = clients().filter { c.user!!.role == "admin" || (it["mgr_visible"]?.jsonPrimitive?.booleanOrNull ?: true) }
        ok("records" to mine)
    }
    route("crm_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val id = b.str("id")
        val action = b.str("action").ifBlank {
            when {
                b.keys == setOf("phone") -> "find_phone"
                "source" in b && "id" !in b -> "find_or_create"
                else -> "save"
            }
        }
        val notFound = Reply(200, obj(false, "error" to "Картку не знайдено"))
        when (action) {
            "save" -> {
                if (b.str("name").isBlank() && b.str("phone").isBlank()) return@route Reply(200, obj(false, "error" to "Вкажіть імʼя або телефон"))
                val fields = editable.filter { it in b }.associateWith { b[it] }
                if (id.isBlank()) return@route ok("id" to newClient(c, fields).str("id"))
                val before = clients().firstOrNull { it.str("id") == id } ?: return@route notFound
                val after = updateClient(id) { it.with(*fields.toList().toTypedArray()) }!!
                logClient(c, after, "save", if (before.str("status") != after.str("status")) statusText(before.str("status"), after.str("status")) else "Картку змінено")
                ok("id" to id)
            }
            "archive", "unarchive" -> updateClient(id) { it.with("archived" to (action == "archive")) }
                ?.let { logClient(c, it, action, if (action == "archive") "В архів" else "З архіву"); ok() } ?: notFound
            "delete" -> if (clients().removeIf { it.str("id") == id }) ok() else notFound
            "next_call" -> updateClient(id) { it.with("next_call" to b.str("next_call")) }?.let { ok() } ?: notFound
            "quick" -> {
                val before = clients().firstOrNull { it.str("id") == id } ?: return@route notFound
                val status = b.str("status")
                if (status == "canceled" && b.str("cancel_reason").isBlank()) return@route Reply(200, obj(false, "error" to "Вкажіть причину відмови"))
                val fields = listOf("temp", "next_call", "work_tag", "pay").filter { it in b }.map { it to b[it] } +
                    if ("status" in b) listOf("status" to b["status"], "cancel_reason" to b.str("cancel_reason").take(300)) else emptyList()
                val after = updateClient(id) { it.with(*fields.toTypedArray()) }!!
                if ("status" in b) logClient(c, after, "move", statusText(before.str("status"), status))
                if ("pay" in b) logClient(c, after, "pay", "Оплата: " + b.str("pay").ifBlank { "не оплачено" })
                ok()
            }
            "sub_edit" -> updateClient(id) { it.with("sub_amount" to b["sub_amount"], "sub_day" to b["sub_day"]) }?.let { ok() } ?: notFound
            "sub_off" -> updateClient(id) { it.with("sub_active" to false) }?.let { ok() } ?: notFound
            "phone_add" -> {
                val phone = b.str("phone")
                val other = clientByPhone(phone)
                if (phone.isBlank()) Reply(200, obj(false, "msg" to "Порожній номер"))
                else if (other != null && other.str("id") != id) Reply(200, obj(false, "msg" to "Номер уже на картці «${other.str("name")}»"))
                else updateClient(id) { it.with("phones" to (it.strings("phones") + phone).distinct()) }
                    ?.let { ok("phones" to it.strings("phones")) } ?: notFound
            }
            "phone_del" -> updateClient(id) { cl ->
                val t = phoneTail(b.str("phone"))
                val rest = cl.allPhones().filter { phoneTail(it) != t }
                cl.with("phone" to rest.firstOrNull().orEmpty(), "phones" to rest.drop(1))
            }?.let { ok("phones" to it.strings("phones")) } ?: notFound
            "note_add" -> {
                val text = b.str("text").trim().take(4000)
                if (text.isEmpty()) return@route Reply(200, obj(false, "error" to "Порожній запис"))
                val note = mapOf("id" to "n" + UUID.randomUUID().toString().take(8), "ts" to System.currentTimeMillis() / 1000, "by" to c.user!!.name, "text" to text)
                val after = updateClient(id) { it.with("notes_log" to (it["notes_log"] as? JsonArray).orEmpty() + json(note)) } ?: return@route notFound
                logClient(c, after, "note", "Нотатка: $text")
                ok("notes_log" to after["notes_log"])
            }
            "note_del" -> updateClient(id) { cl ->
                cl.with("notes_log" to (cl["notes_log"] as? JsonArray).orEmpty().filter { (it as JsonObject).str("id") != b.str("nid") })
            }?.let { ok("notes_log" to it["notes_log"]) } ?: notFound
            "merge" -> {
                val from = clients().firstOrNull { it.str("id") == b.str("from") } ?: return@route notFound
                val into = updateClient(b.str("into")) { cl ->
                    val tails = cl.allPhones().map(::phoneTail)
                    cl.with(
                        "phones" to cl.strings("phones") + from.allPhones().filter { phoneTail(it) !in tails },
                        "notes_log" to (cl["notes_log"] as? JsonArray).orEmpty() + (from["notes_log"] as? JsonArray).orEmpty(),
                        "notes" to listOf(cl.str("notes"), from.str("notes")).filter { it.isNotBlank() }.joinToString("\n"),
                        "merged_ids" to cl.strings("merged_ids") + from.str("id") + from.strings("merged_ids"),
                    )
                } ?: return@route notFound
                clients().remove(from)
                logClient(c, into, "merge", "Обʼєднано з «${from.str("name")}»")
                ok("msg" to "Обʼєднано")
            }
            "find_or_create" -> {
                val phone = b.str("phone")
                if (phoneTail(phone).isEmpty()) return@route Reply(200, obj(false, "error" to "Порожній номер"))
                clientByPhone(phone)?.let { return@route ok("id" to it.str("id"), "created" to false) }
                val client = newClient(c, mapOf("phone" to phone, "name" to b.str("name"), "source" to b.str("source").ifBlank { "other" }))
                logClient(c, client, "lead", "Заявку взято в CRM")
                ok("id" to client.str("id"), "created" to true)
            }
            "find_phone" -> clientByPhone(b.str("phone"))
                ?.let { ok("found" to true, "id" to it.str("id"), "name" to it.str("name")) } ?: ok("found" to false)
            else -> fail(400, "action")
        }
    }
    // Groups of clients that share a phone, less the groups a user marked as not duplicates.
    route("crm_dups.php") { c ->
        val ignored = records.getOrPut("crm_dups_ignored") { mutableListOf() }
        if (c.method == "POST") {
            val ids = c.body?.strings("ids").orEmpty()
            if (ids.size < 2) return@route fail(400, "ids")
            ignored.add(JsonObject(mapOf("ids" to json(ids.sorted()))))
            return@route ok()
        }
        val live = clients().filter { it["archived"]?.jsonPrimitive?.booleanOrNull != true }
        val groups = live.groupBy { c -> c.allPhones().map(::phoneTail).filter { it.isNotEmpty() }.minOrNull().orEmpty() }
            .filter { (t, cards) -> t.isNotEmpty() && cards.size > 1 }
            .filter { (_, cards) -> ignored.none { it.strings("ids").containsAll(cards.map { c -> c.str("id") }) } }
            .map { (t, cards) ->
                val sorted = cards.sortedBy { it.long("ts") }
                mapOf("score" to 100, "reason" to "Спільний номер …$t", "main" to sorted.first().str("id"),
                    "cards" to sorted.map { cl ->
                        mapOf("id" to cl.str("id"), "name" to cl.str("name"), "phone" to cl.str("phone"),
                            "phones" to cl.allPhones(), "tails" to cl.allPhones().map(::phoneTail), "status" to cl.str("status"),
                            "ts" to cl.long("ts"), "date_added" to cl.str("date_added"),
                            "notes_n" to (cl["notes_log"] as? JsonArray).orEmpty().size)
                    })
            }
        ok("groups" to groups, "total" to groups.size, "sure" to groups.size, "scanned" to live.size)
    }
    route("crm_feed.php") { c -> crmFeed(c) }
}

/** One row per live client and per incoming lead whose phone has no card, newest first, with the chip counts. */
private fun Backend.crmFeed(c: Call): Reply {
    val now = System.currentTimeMillis() / 1000
    val today = LocalDate.now()
    val leads = records["leads"].orEmpty()
    fun leadsOf(tails: List<String>) = leads.filter { phoneTail(it.str("phone")) in tails }.maxByOrNull { it.long("ts") }
    val rows = clients().filter { it["archived"]?.jsonPrimitive?.booleanOrNull != true }.map { cl ->
        val status = cl.str("status").ifBlank { "new" }
        val closed = status == "canceled" || status == "delivered"
        val next = cl.str("next_call").take(10).let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val tails = cl.allPhones().map(::phoneTail)
        val lead = leadsOf(tails)
        val inTs = lead?.long("ts") ?: 0L
        mapOf(
            "phone" to cl.str("phone"), "crm_id" to cl.str("id"), "name" to cl.str("name"), "status" to status,
            "temp" to cl.str("temp"), "pay" to cl.str("pay"), "cancel_reason" to cl.str("cancel_reason"),
            "source" to cl.str("source"), "next_call" to cl.str("next_call"), "resp" to cl.str("resp"),
            "work_tag" to cl.str("work_tag"), "lead_src" to lead?.str("source").orEmpty(), "lead_at" to inTs,
            "overdue" to if (!closed && next != null && next < today) next.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() else 0L,
            "wait" to if (!closed && inTs > 0 && status == "new") now - inTs else 0L,
            "unhandled" to (status == "new"), "today" to (next == today), "nonext" to (!closed && next == null),
        ) + feedTouches(c, cl.str("id"), tails, listOf(Touch(cl.long("ts"), "crm", "", cl.str("service"))))
    } + leads.filter { clientByPhone(it.str("phone")) == null && phoneTail(it.str("phone")).isNotEmpty() }
        .groupBy { phoneTail(it.str("phone")) }.values.map { it.maxBy { l -> l.long("ts") } }.map { l ->
            mapOf(
                "phone" to l.str("phone"), "crm_id" to "", "name" to l.str("name"), "status" to "new",
                "source" to l.str("source"), "lead_src" to l.str("source"),
                "lead_info" to l.str("comment"), "lead_at" to l.long("ts"), "wait" to now - l.long("ts"),
                "unhandled" to true, "nonext" to true,
            ) + feedTouches(c, "", listOf(phoneTail(l.str("phone"))), emptyList())
        }
    val sorted = rows.sortedByDescending { it["last_ts"] as Long }
    fun n(test: (Map<String, Any?>) -> Boolean) = sorted.count(test)
    val counts = mapOf(
        "all" to sorted.size, "unhandled" to n { it["unhandled"] == true }, "today" to n { it["today"] == true },
        "nonext" to n { it["nonext"] == true }, "notcrm" to n { it["crm_id"] == "" },
        "mine" to n { it["resp"] == c.user!!.name }, "wait" to n { (it["wait"] as? Long ?: 0L) > 0 },
        "overdue" to n { (it["overdue"] as? Long ?: 0L) > 0 },
    )
    return ok("rows" to sorted, "counts" to counts)
}

/** A contact with the client: when, on which channel (the feed's channel keys), "in", "out" or neither, and its text. */
private class Touch(val ts: Long, val ch: String, val dir: String, val text: String)

private fun JsonObject.touch(ch: String) = Touch(long("ts"), ch, str("direction"), str("text"))

/**
 * A feed row's channel, deal, unread, reminder and transcript fields from what the stand-in holds for
 * the client [id] ("" for a lead without a card) and its phone [tails]: leads, Viber threads,
 * Telegram dialogs, site chats, calls, deals and reminders, with the row's [own] touches.
 */
private fun Backend.feedTouches(c: Call, id: String, tails: List<String>, own: List<Touch>): Map<String, Any?> {
    fun mine(r: JsonObject) = (id.isNotEmpty() && r.str("crm_id") == id) || phoneTail(r.str("phone")) in tails
    fun held(kind: String) = records[kind].orEmpty().toList().filter(::mine)
    val viber = held("viber")
    val chats = held("sitechat")
    val tg = held("tg_dialogs")
    val tgMessages = records["tg_messages"].orEmpty().toList().filter { m -> tg.any { it.str("key") == m.str("key") } }
    val calls = held("calls")
    val deals = visible("deals", c.user!!).filter(::mine).map { dealView(it) }.sortedByDescending { it.long("created_ts") }
    val touches = held("leads").map { Touch(it.long("ts"), "lead", "in", it.str("comment")) } + own +
        viber.flatMap { t -> t.chatMessages().map { it.touch("viber") } } + chats.flatMap { t -> t.chatMessages().map { it.touch("chat") } } +
        tgMessages.map { it.touch("telegram") } + deals.map { Touch(it.long("created_ts"), "deal", "", it.str("title")) } +
        calls.map { Touch(it.long("ts"), "call", if (it.str("type") == "incoming") "in" else "out", "${it.str("type_label")} ${it.str("status_label")}") }
    // Of equal times the first wins: a lead before the card's own entry.
    val last = touches.sortedByDescending { it.ts }.firstOrNull()
    val inbound = touches.filter { it.dir == "in" }.maxByOrNull { it.ts }
    fun sum(key: String) = deals.sumOf { it.num(key) }
    return mapOf(
        "last_ts" to (last?.ts ?: 0L), "last_ch" to last?.ch.orEmpty(), "last_text" to last?.text.orEmpty(),
        "in_ts" to (inbound?.ts ?: 0L), "in_ch" to inbound?.ch.orEmpty(), "in_text" to inbound?.text.orEmpty(),
        "out_ts" to (touches.filter { it.dir == "out" }.maxOfOrNull { it.ts } ?: 0L),
        "unread" to viber.sumOf { it.long("unread") } + chats.sumOf { it.long("unread") } +
            tg.sumOf { d -> tgMessages.count { it.str("key") == d.str("key") && it.str("direction") == "in" && it.long("ts") > d.long("read_ts") } },
        "deal_n" to deals.size, "deal_id" to deals.firstOrNull()?.str("id").orEmpty(), "d_sum" to sum("amount"), "d_paid" to sum("paid_amount"),
        "next_rem" to (held("reminders").filter { it.str("status") == "scheduled" }.minOfOrNull { it.long("reminder_at") } ?: 0L),
        "tr_n" to calls.count { it.str("transcript").isNotBlank() },
    )
}
