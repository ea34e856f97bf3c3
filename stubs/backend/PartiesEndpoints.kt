// Stand-in backend: the company directory ("parties", see Backend.kt). parties.php lists, counts and
// filters the parties of records["parties"], takes a selection into work as CRM clients and applies
// the imports waiting in records["parties_pending"]; parties_upload.php imports a CSV file's rows.
// audience_card.php tells what the CRM and the calls know of a phone.
package backend

import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

private fun Backend.parties() = records.getOrPut("parties") { mutableListOf() }

private fun JsonObject.partiesInt(key: String): Int = long(key).toInt()

/** The one-char flags of a filter's "need": the field that must be filled. */
private val partiesNeeds = mapOf('m' to "mob", 'p' to "phone", 'e' to "email", 's' to "site")

/** Added within the last week. */
private fun JsonObject.partiesFresh() = long("added") >= System.currentTimeMillis() / 1000 - 7 * 86400

/** Whether [row] passes the filter [f]; [skip] names the facet that is left out, to count that facet's values. */
private fun partiesMatch(row: JsonObject, f: JsonObject, skip: String = ""): Boolean {
    val q = f.str("q").trim().lowercase()
    val kveds = listOf(row.str("kved")) + if (f.bool("kved_add")) row.strings("kved_more") else emptyList()
    val year = row.str("reg").take(4).toIntOrNull() ?: 0
    return (q.isEmpty() || listOf("name", "edrpou", "email", "person").any { row.str(it).lowercase().contains(q) } ||
        (q.any(Char::isDigit) && phoneTail(row.str("phone")).contains(q.filter(Char::isDigit)))) &&
        (f.str("status").isEmpty() || row.str("status") == f.str("status")) &&
        (skip == "city" || f.str("city").isEmpty() || row.str("city") == f.str("city")) &&
        listOf("region", "sphere").all { k -> skip == k || f.strings(k).isEmpty() || row.str(k) in f.strings(k) } &&
        (skip == "kved" || f.strings("kved").isEmpty() || kveds.any { it in f.strings("kved") }) &&
        (f.str("src").isEmpty() || f.str("src") in row.strings("srcs")) &&
        f.str("need").all { c -> partiesNeeds[c]?.let { k -> row.str(k).let { it.isNotEmpty() && it != "0" } } ?: true } &&
        (f.partiesInt("ry_from") == 0 || year >= f.partiesInt("ry_from")) &&
        (f.partiesInt("ry_to") == 0 || year in 1..f.partiesInt("ry_to")) &&
        listOf("rev", "prod", "pos", "mpct").all { row.partiesInt(it) >= f.partiesInt(it + "_min") } &&
        (!f.bool("fresh") || row.partiesFresh()) &&
        (!f.bool("no_crm") || row.str("crm").isEmpty()) && (!f.bool("in_crm") || row.str("crm").isNotEmpty())
}

/** The matching rows in the order the filter's sort asks: by name, by a figure (largest first), or as stored. */
private fun Backend.partiesSelect(f: JsonObject): List<JsonObject> {
    val rows = parties().toList().filter { partiesMatch(it, f) }
    return when (val sort = f.str("sort")) {
        "" -> rows
        "name" -> rows.sortedBy { it.str("name").lowercase() }
        else -> rows.sortedByDescending { it.long(sort) }
    }
}

/** How many rows of [rows] hold each value of [key]. */
private fun partiesCount(rows: List<JsonObject>, key: String) = rows.map { it.str(key) }.filter { it.isNotEmpty() }.groupingBy { it }.eachCount()

private fun partiesKvedNames(rows: List<JsonObject>) = rows.filter { it.str("kved").isNotEmpty() }.associate { it.str("kved") to it.str("kved_name") }

/** A CSV file's rows as objects keyed by its header; the separator is whichever of ";" and "," the header holds. */
private fun partiesCsv(text: String): List<Map<String, String>> {
    val lines = text.removePrefix("\uFEFF").lines().filter { it.isNotBlank() }
    val sep = if (lines.firstOrNull().orEmpty().contains(';')) ";" else ","
    val head = lines.firstOrNull()?.split(sep)?.map { it.trim().trim('"').lowercase() } ?: return emptyList()
    return lines.drop(1).map { l -> head.zip(l.split(sep).map { it.trim().trim('"') }).toMap() }
}

/**
 * Adds or updates the rows of an import: a row with a known EDRPOU (or, without one, a known phone)
 * updates that party, others are added. Returns the counts and logs the import.
 */
private fun Backend.partiesImport(note: String, rows: List<JsonObject>): Map<String, Int> {
    val list = parties()
    var added = 0
    var updated = 0
    val now = System.currentTimeMillis() / 1000
    synchronized(list) {
        rows.filter { it.str("name").isNotBlank() }.forEach { r ->
            val i = list.indexOfFirst { p ->
                if (r.str("edrpou").isNotEmpty()) p.str("edrpou") == r.str("edrpou")
                else r.str("phone").isNotEmpty() && phoneTail(p.str("phone")) == phoneTail(r.str("phone"))
            }
            val fields = r.filterValues { (it as? kotlinx.serialization.json.JsonPrimitive)?.content?.isNotEmpty() ?: true }
            if (i >= 0) {
                updated++
                list[i] = JsonObject(list[i] + fields).with("srcs" to (list[i].strings("srcs") + note).distinct())
            } else {
                added++
                list.add(JsonObject(fields).with("id" to "p" + UUID.randomUUID().toString().take(8), "srcs" to listOf(note), "added" to now))
            }
        }
    }
    val counts = mapOf("added" to added, "updated" to updated, "total" to list.size)
    records.getOrPut("parties_imports") { mutableListOf() }.add(JsonObject(mapOf("ts" to json(now), "note" to json(note))).with(*counts.toList().toTypedArray()))
    return counts
}

/** What the CRM and the calls know of [phone]. */
private fun Backend.partiesAudience(phone: String): Reply {
    val client = clientByPhone(phone)
    val calls = records["calls"].orEmpty().toList().filter { phoneTail(it.str("phone")) == phoneTail(phone) }
    val last = calls.maxByOrNull { it.long("ts") }
    return ok(
        "crm" to mapOf("exists" to (client != null), "id" to client?.str("id").orEmpty(), "name" to client?.str("name").orEmpty(),
            "status" to client?.str("status").orEmpty(), "ai_temp" to (client?.get("ai_temp")?.jsonPrimitive?.intOrNull ?: -1)),
        "calls" to mapOf("n" to calls.size, "ok" to calls.count { it.bool("answered") },
            "last" to last?.let { "${it.str("date")} ${it.str("time")}".trim() }.orEmpty()),
        "runs" to emptyList<Any>(),
    )
}

fun Backend.partiesEndpoints() {
    route("parties.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val f = b["f"] as? JsonObject ?: JsonObject(emptyMap())
        when (b.str("action")) {
            "stats" -> {
                val rows = parties().toList()
                val pending = records["parties_pending"].orEmpty().firstOrNull()
                ok(
                    "meta" to mapOf(
                        "total" to rows.size, "active" to rows.count { it.partiesInt("closed") == 0 },
                        "closed" to rows.count { it.partiesInt("closed") != 0 }, "with_phone" to rows.count { it.str("phone").isNotEmpty() },
                        "kved" to partiesCount(rows, "kved"), "kvedname" to partiesKvedNames(rows), "sphere" to partiesCount(rows, "sphere"),
                        "region" to partiesCount(rows, "region"), "city" to partiesCount(rows, "city"),
                        "src" to rows.flatMap { it.strings("srcs") }.groupingBy { it }.eachCount(),
                        "imports" to records["parties_imports"].orEmpty().toList(),
                    ),
                    "has_base" to rows.isNotEmpty(), "base_size" to rows.size,
                    "pending" to pending?.let { p -> mapOf("ts" to p.long("ts"), "note" to p.str("note"), "total" to (p["rows"] as JsonArray).size) },
                )
            }
            "list" -> {
                val rows = partiesSelect(f)
                val limit = (b["limit"]?.jsonPrimitive?.intOrNull ?: 50).coerceIn(1, 200)
                val offset = (b["offset"]?.jsonPrimitive?.intOrNull ?: 0).coerceAtLeast(0)
                val all = parties().toList()
                ok(
                    "total" to rows.size, "rows" to rows.drop(offset).take(limit), "limit" to limit, "offset" to offset,
                    "facets" to listOf("kved", "sphere", "region", "city").associateWith { k -> partiesCount(all.filter { partiesMatch(it, f, k) }, k) },
                    "kvedname" to partiesKvedNames(rows),
                )
            }
            "card" -> parties().toList().firstOrNull { it.str("id") == b.str("id") }?.let { ok("row" to it) } ?: fail(200, "Не знайдено")
            // The first n matching parties that are not in the CRM yet become its clients, owned by the caller.
            "take" -> {
                val n = (b["n"]?.jsonPrimitive?.intOrNull ?: 0).coerceIn(1, 20000)
                val taken = partiesSelect(f).filter { it.str("crm").isEmpty() }.take(n)
                taken.forEach { p ->
                    val client = clientByPhone(p.str("phone"))
                        ?: newClient(c, mapOf("name" to p.str("name"), "phone" to p.str("phone"), "notes" to "З бази: ЄДРПОУ ${p.str("edrpou")}".trim()))
                    update("parties", p.str("id")) { it.with("crm" to client.str("id")) }
                }
                ok("taken" to taken.size)
            }
            "apply_pending" -> {
                val waiting = records["parties_pending"] ?: return@route ok("total" to parties().size)
                val batches = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
                batches.forEach { p -> partiesImport(p.str("note"), (p["rows"] as JsonArray).map { it as JsonObject }) }
                ok("total" to parties().size)
            }
            "audience_card" -> partiesAudience(b.str("phone"))
            else -> fail(400, "unknown action")
        }
    }
    route("audience_card.php") { c -> partiesAudience(c.query["phone"].orEmpty()) }
    // A CSV file of parties; while an import waits to be applied the base is busy, and the file waits too.
    route("parties_upload.php") { c ->
        val file = c.parts()["file"]?.takeIf { it.filename != null } ?: return@route fail(400, "Немає файлу")
        val rows = partiesCsv(file.data.decodeToString()).map { r -> JsonObject(r.mapValues { (k, v) -> json(if (k == "mob") v.toIntOrNull() ?: 0 else v) }) }
        if (rows.isEmpty()) return@route Reply(200, obj(false, "error" to "У файлі немає рядків"))
        val note = file.filename!!.substringAfterLast('/')
        val waiting = records["parties_pending"]
        if (!waiting.isNullOrEmpty()) {
            synchronized(waiting) { waiting.add(JsonObject(mapOf("ts" to json(System.currentTimeMillis() / 1000), "note" to json(note), "rows" to json(rows)))) }
            return@route Reply(200, obj(false, "pending" to 1))
        }
        ok(*partiesImport(note, rows).toList().toTypedArray())
    }
}
