// Stand-in backend: deals with their schedule, their payments (kept apart, by deal_id) and the
// month's finance summary worked out from both (see Backend.kt).
package backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

private val kyiv = ZoneId.of("Europe/Kyiv")


/**
 * The deal as the app reads it: its payments, paid_amount, remaining, the month of its first
 * payment (else of its creation), and a status from the payments: none potential, some active,
 * all closed. Schedule items are covered by the paid sum in date order; an uncovered one past its
 * date is overdue.
 */
internal fun Backend.dealView(d: JsonObject): JsonObject {
    val payments = records["payments"].orEmpty().toList().filter { it.str("deal_id") == d.str("id") }.sortedBy { it.str("date") }
    val paid = payments.sumOf { it.num("amount") }
    val today = LocalDate.now(kyiv).toString()
    var left = paid
    val schedule = d["schedule"]?.jsonArray.orEmpty().map { it.jsonObject }.sortedBy { it.str("due_date") }.map { s ->
        val covered = left >= s.num("amount") - 0.005
        left = (left - s.num("amount")).coerceAtLeast(0.0)
        s.with("status" to if (covered) "paid" else if (s.str("due_date") < today) "overdue" else "planned")
    }
    val first = payments.firstOrNull()?.str("date")
    val status = when { paid <= 0.0 -> "potential"; paid >= d.num("amount") - 0.005 -> "closed"; else -> "active" }
    return d.with(
        "payments" to payments, "schedule" to schedule, "paid_amount" to paid, "status" to status,
        "remaining" to (d.num("amount") - paid).coerceAtLeast(0.0),
        "first_payment_ts" to (first?.let { LocalDate.parse(it).atStartOfDay(kyiv).toEpochSecond() } ?: 0L),
        "month_key" to (first ?: Instant.ofEpochSecond(d.long("created_ts")).atZone(kyiv).toLocalDate().toString()).take(7),
    )
}

/** The deals [c]'s user sees, in the month asked for ("" is every month). */
private fun Backend.monthDeals(c: Call): List<JsonObject> {
    val month = c.query["month"].orEmpty()
    return visible("deals", c.user!!).map { dealView(it) }.filter { month.isEmpty() || it.str("month_key") == month }
}

fun Backend.dealsEndpoints() {
    val payments = records.getOrPut("payments") { mutableListOf() }
    route("deals_list.php") { c -> ok("deals" to monthDeals(c).sortedByDescending { it.long("created_ts") }) }
    // A body with action "delete" deletes the deal and its payments; any other saves it.
    route("deal_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        if (b.str("action") == "delete") {
            if (!remove("deals", b.str("id"))) return@route fail(404, "Угоду не знайдено")
            synchronized(payments) { payments.removeIf { it.str("deal_id") == b.str("id") } }
            return@route ok()
        }
        if (b.str("client_name").isBlank() && b.str("title").isBlank()) return@route Reply(200, obj(false, "error" to "Вкажіть клієнта або назву"))
        val schedule = b["schedule"]?.jsonArray.orEmpty().map { it.jsonObject }
            .map { s -> s.with("schedule_id" to s.str("schedule_id").ifBlank { UUID.randomUUID().toString().take(8) }) }
        val fields = b.with("schedule" to schedule, "ts" to Instant.now().epochSecond)
        val id = upsert("deals", if (b.str("id").isBlank()) fields.with("created_ts" to Instant.now().epochSecond) else fields, c.user!!.login)
            ?: return@route fail(404, "Угоду не знайдено")
        ok("id" to id)
    }
    route("deal_payment_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        if (records["deals"].orEmpty().none { it.str("id") == b.str("id") }) return@route fail(404, "Угоду не знайдено")
        if (b.num("amount") <= 0.0) return@route Reply(200, obj(false, "error" to "Сума має бути більшою за нуль"))
        if (runCatching { LocalDate.parse(b.str("date")) }.isFailure) return@route Reply(200, obj(false, "error" to "Дата має бути у форматі РРРР-ММ-ДД"))
        val id = UUID.randomUUID().toString().take(8)
        synchronized(payments) {
            payments.add(JsonObject(emptyMap()).with("id" to id, "deal_id" to b.str("id"), "amount" to b.num("amount"),
                "date" to b.str("date"), "note" to b.str("note"), "ts" to Instant.now().epochSecond, "created_by" to c.user!!.login))
        }
        ok("id" to id)
    }
    route("deal_payment_delete.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val gone = synchronized(payments) { payments.removeIf { it.str("id") == b.str("payment_id") && it.str("deal_id") == b.str("id") } }
        if (gone) ok() else fail(404, "Оплату не знайдено")
    }
    // The month's deals summed, and the payments received in the month on any deal the user sees.
    route("finance_summary.php") { c ->
        val month = c.query["month"].orEmpty()
        val deals = monthDeals(c)
        val received = visible("deals", c.user!!).flatMap { dealView(it)["payments"]!!.jsonArray.map { p -> p.jsonObject } }
            .filter { month.isEmpty() || it.str("date").startsWith(month) }
        ok("month" to month, "deals" to deals.size, "amount" to deals.sumOf { it.num("amount") },
            "remaining" to deals.sumOf { it.num("remaining") }, "paid" to received.sumOf { it.num("amount") })
    }
}
