// Stand-in backend: the dashboard's and the funnel's figures, site visits, ad and GA4 figures, all
// computed from the records of the data file (see Backend.kt).
package backend

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

private val zone = ZoneId.systemDefault()
private fun JsonObject.ts(): Long = this["ts"]?.jsonPrimitive?.longOrNull ?: 0L
private fun JsonObject.time() = Instant.ofEpochSecond(ts()).atZone(zone)
private fun JsonObject.src() = str("src_key").ifBlank { "direct" }
private fun startOf(day: LocalDate) = day.atStartOfDay(zone).toEpochSecond()

fun Backend.dashboardEndpoints() {
    fun since(kind: String, from: Long) = records[kind].orEmpty().filter { it.ts() >= from }.sortedByDescending { it.ts() }
    fun byHour(list: List<JsonObject>) = (0..23).map { h -> list.count { it.time().hour == h } }
    fun recent(leads: List<JsonObject>) = leads.take(5).map { l ->
        mapOf("name" to l.str("name"), "phone" to l.str("phone"), "source" to l.str("source"), "time" to l.str("time"), "date" to l.str("date"))
    }
    // A visitor counts as online for five minutes after the visit.
    fun online() = since("visits", Instant.now().epochSecond - 300).size

    // The dashboard: who is online, today's visits and leads, by hour.
    route("api.php") { _ ->
        val today = startOf(LocalDate.now())
        val visits = since("visits", today)
        val leads = since("leads", today)
        ok("server_time" to LocalDateTime.now().withNano(0).toString(), "online" to mapOf("total" to online()),
            "visits_today" to mapOf("total" to visits.size),
            "leads_today" to mapOf("total" to leads.size, "recent" to recent(leads)),
            "hourly" to mapOf("visits" to byHour(visits), "leads" to byHour(leads)))
    }
    // Visits and leads of a period: totals, by source, by hour (today) or by day, the latest leads.
    route("stats.php") { c ->
        val today = LocalDate.now()
        val period = c.query["period"].orEmpty()
        val (label, first) = when (period) {
            "7d" -> "7 днів" to today.minusDays(6)
            "30d" -> "30 днів" to today.minusDays(29)
            "month" -> "Місяць" to today.withDayOfMonth(1)
            "all" -> "Весь час" to (listOf("visits", "leads").flatMap { records[it].orEmpty() }.minOfOrNull { it.time().toLocalDate() } ?: today)
            else -> "Сьогодні" to today
        }
        val visits = since("visits", startOf(first))
        val leads = since("leads", startOf(first))
        val series = if (first == today) mapOf("labels" to (0..23).map { "%02d".format(it) }, "visits" to byHour(visits), "leads" to byHour(leads))
        else generateSequence(first) { it.plusDays(1) }.takeWhile { it <= today }.toList().let { days ->
            fun perDay(list: List<JsonObject>) = days.map { d -> list.count { it.time().toLocalDate() == d } }
            mapOf("labels" to days.map { it.format(DateTimeFormatter.ofPattern("dd.MM")) }, "visits" to perDay(visits), "leads" to perDay(leads))
        }
        val inWork = setOf("negotiation", "agreed", "in_dev", "in_work")
        ok("period" to period, "period_label" to label, "visits_total" to visits.size, "leads_total" to leads.size,
            "online_total" to online(), "crm_in_work" to records["crm"].orEmpty().count { it.str("status") in inWork },
            "visits_by_src" to visits.groupingBy { it.src() }.eachCount(), "leads_by_src" to leads.groupingBy { it.src() }.eachCount(),
            "series" to series, "recent_leads" to recent(leads))
    }
    route("data_list.php?type=visits") { _ -> ok("title" to "Візити", "records" to since("visits", 0)) }

    // Ad figures of the last `days` days (rows dated yyyy-MM-dd in the data file), summed per source.
    fun lastDays(kind: String, c: Call): List<JsonObject> {
        val first = LocalDate.now().minusDays((c.query["days"]?.toLongOrNull() ?: 7) - 1).toString()
        return records[kind].orEmpty().filter { it.str("date") >= first }
    }
    route("ads_stats.php") { c ->
        if (c.user!!.role != "admin") return@route fail(403, "Розділ лише для адміністратора")
        ok("rows" to lastDays("ads", c).groupBy { it.str("src") }.map { (src, rows) ->
            mapOf("src" to src, "leads" to rows.sumOf { it.num("leads") }.toInt(), "deals" to rows.sumOf { it.num("deals") }.toInt(),
                "amount" to rows.sumOf { it.num("amount") }, "paid" to rows.sumOf { it.num("paid") })
        })
    }
    route("ga4_stats.php") { c ->
        if (c.user!!.role != "admin") return@route fail(403, "Розділ лише для адміністратора")
        val rows = lastDays("ga4", c)
        fun sums(key: Map<String, String>, group: List<JsonObject>) = key + listOf("sessions", "totalUsers", "keyEvents")
            .associateWith { m -> group.sumOf { it[m]?.jsonPrimitive?.intOrNull ?: 0 } }
        ok("cached" to false, "days" to (c.query["days"]?.toIntOrNull() ?: 7), "conv_metric" to "keyEvents",
            "channels" to rows.groupBy { it.str("channel") }.map { (ch, g) -> sums(mapOf("channel" to ch), g) },
            "sources" to rows.groupBy { it.str("source") to it.str("medium") }.map { (k, g) -> sums(mapOf("source" to k.first, "medium" to k.second), g) })
    }
}
