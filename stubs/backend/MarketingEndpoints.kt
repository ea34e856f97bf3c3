// Stand-in backend: funnel_read.php, the marketing autofunnel's reads (see Backend.kt). Campaigns with
// their steps, invitation links, participants and events are what the dialer, the bot and the landing
// pages leave in the data file (records "funnel_campaigns", "funnel_links", "funnel_participants",
// "funnel_events"); every figure is counted from them. Event times are "YYYY-MM-DD HH:MM:SS".
package backend

import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** An event type's label and colour, where the event has none of its own. */
private val funnelEventTypes = mapOf(
    "call" to ("Дзвінок" to "#3B82C4"), "sms" to ("Повідомлення" to "#7B5BD6"),
    "open" to ("Перехід за посиланням" to "#E8A13A"), "to_bot" to ("Перейшов у бот" to "#E8A13A"),
    "bot_start" to ("Старт бота" to "#22A565"), "lead" to ("Заявка" to "#F76857"),
)

private fun Backend.funnelRecords(kind: String) = records[kind].orEmpty().toList()

private fun funnelFail(code: String, error: String) = Reply(200, obj(false, "error" to error, "code" to code))

private fun Call.funnelInt(key: String, default: Int) = query[key]?.toIntOrNull() ?: default

private fun JsonObject.funnelTime(): LocalDateTime = LocalDateTime.parse(str("ts").replace(' ', 'T'))

/** Who an event is about: the phone's tail, or an anonymous link visitor. */
private fun JsonObject.funnelWho() = phoneTail(str("phone")).ifEmpty { str("visitor") }

/** Share of [n] in [of], in percent with one decimal; null when there is nothing to share. */
private fun funnelPct(n: Int, of: Int): Double? = if (of == 0) null else Math.round(n * 1000.0 / of) / 10.0

private fun JsonObject.funnelEvent(vararg keys: String): Map<String, Any?> {
    val type = funnelEventTypes[str("type")]
    return mapOf(
        "ts" to str("ts"), "type" to str("type"), "label" to str("label").ifBlank { type?.first ?: str("type") },
        "color" to str("color").ifBlank { type?.second.orEmpty() }, "campaign_id" to this["campaign_id"],
    ) + keys.associateWith { this[it] }
}

private fun funnelMask(phone: String) = if (phone.length < 8) phone else phone.take(6) + "•••" + phone.takeLast(2)

fun Backend.marketingEndpoints() {
    route("funnel_read.php?a=overview") { c ->
        val campaigns = funnelRecords("funnel_campaigns")
        val participants = funnelRecords("funnel_participants")
        val events = funnelRecords("funnel_events")
        val phones = participants.map { phoneTail(it.str("phone")) }.toSet()
        fun count(type: String, campaign: String? = null) =
            events.count { it.str("type") == type && (campaign == null || it.str("campaign_id") == campaign) }
        val kpi = linkedMapOf(
            "contacts" to ("Контактів" to phones.size),
            "shops" to ("Є в CRM" to phones.count { clientByPhone(it) != null }),
            "auto" to ("Кампаній у роботі" to campaigns.count { it.str("status") == "running" }),
            "bot_subs" to ("Підписок у боті" to events.filter { it.str("type") == "bot_start" }.map { it.funnelWho() }.toSet().size),
            "leads" to ("Заявок" to count("lead")),
            "events" to ("Подій" to events.size),
        )
        val limit = c.funnelInt("limit", 50)
        val offset = c.funnelInt("offset", 0)
        ok(
            "action" to "overview",
            "kpi" to kpi.mapValues { it.value.second },
            "kpi_list" to kpi.map { (key, v) -> mapOf("key" to key, "label" to v.first, "value" to v.second) },
            "campaigns" to campaigns.drop(offset).take(limit).map { k ->
                val id = k.str("id")
                mapOf(
                    "id" to id, "name" to k.str("name"), "product" to k.str("product"), "status" to k.str("status"),
                    "participants" to participants.count { it.str("campaign_id") == id },
                    "clicks" to count("open", id), "leads" to count("lead", id),
                )
            },
            "campaigns_total" to campaigns.size, "limit" to limit, "offset" to offset,
            "events" to events.sortedByDescending { it.str("ts") }.take(c.funnelInt("events", 15))
                .map { it.funnelEvent() + ("phone_masked" to it.str("phone").takeIf(String::isNotBlank)?.let(::funnelMask)) },
        )
    }

    route("funnel_read.php?a=journey") { c ->
        val phone = c.query["phone"].orEmpty()
        val tail = phoneTail(phone)
        if (tail.length < 9) return@route funnelFail("bad_phone", "Невірний номер телефону")
        val participants = funnelRecords("funnel_participants").filter { phoneTail(it.str("phone")) == tail }
        val events = funnelRecords("funnel_events").filter { phoneTail(it.str("phone")) == tail }.sortedByDescending { it.str("ts") }
        val limit = c.funnelInt("limit", 200)
        val offset = c.funnelInt("offset", 0)
        val page = events.drop(offset).take(limit)
        val found = participants.isNotEmpty() || events.isNotEmpty()
        val client = clientByPhone(tail)
        ok(
            "action" to "journey", "phone" to phone, "found" to found,
            "contact" to (if (found) mapOf("phone" to (participants + events).first().str("phone"), "display_name" to client?.str("name")) else null),
            "participants" to participants.map { p -> listOf("token", "campaign_id", "stage", "enrolled_at", "last_event_at").associateWith { p[it] } },
            "events" to page.map { it.funnelEvent("step_id", "variant", "meta", "meta_text") },
            "counts" to mapOf("events" to events.size, "participants" to participants.size),
            "limit" to limit, "offset" to offset, "has_more" to (offset + page.size < events.size),
        )
    }

    route("funnel_read.php?a=links") { c ->
        val code = c.query["code"]
        val links = funnelRecords("funnel_links").filter { code == null || it.str("code") == code }
        if (code != null && links.isEmpty()) return@route funnelFail("no_link", "Посилання не знайдено")
        val days = c.funnelInt("days", 90)
        val chartDays = c.funnelInt("chart_days", 14)
        val since = LocalDate.now().minusDays(days.toLong() - 1).atStartOfDay()
        val limit = c.funnelInt("limit", 20)
        val offset = c.funnelInt("offset", 0)
        val events = funnelRecords("funnel_events")
        ok(
            "action" to "links",
            "links" to links.drop(offset).take(limit).map { l ->
                val mine = events.filter { it.str("link_code") == l.str("code") && !it.funnelTime().isBefore(since) }
                fun of(type: String) = mine.filter { it.str("type") == type }
                val opens = of("open")
                val people = opens.map { it.funnelWho() }.toSet().size
                val toBot = of("to_bot").size
                val started = of("bot_start").size
                val stats = mapOf(
                    "days" to days, "opens" to opens.size, "people" to people, "preview" to of("preview").size,
                    "to_bot" to toBot, "started" to started, "lost" to (toBot - started).coerceAtLeast(0),
                    "conv" to funnelPct(started, people), "first" to mine.minOfOrNull { it.str("ts") }, "last" to mine.maxOfOrNull { it.str("ts") },
                )
                val byDay = (chartDays - 1 downTo 0).map { LocalDate.now().minusDays(it.toLong()) }.map { d ->
                    fun on(list: List<JsonObject>) = list.filter { it.funnelTime().toLocalDate() == d }
                    mapOf("date" to d.toString(), "people" to on(opens).map { it.funnelWho() }.toSet().size, "started" to on(of("bot_start")).size)
                }
                val byApp = opens.groupingBy { it.str("app").ifBlank { "браузер" } }.eachCount().entries
                    .sortedByDescending { it.value }.map { mapOf("app" to it.key, "n" to it.value) }
                val link = listOf("code", "title", "place", "note", "target", "url", "to_telegram", "active", "created_at").associateWith { l[it] }
                if (c.query["stats"] == "0") link else link + mapOf("stats" to stats, "by_day" to byDay, "by_app" to byApp)
            },
            "total" to links.size, "limit" to limit, "offset" to offset, "days" to days, "chart_days" to chartDays,
        )
    }

    route("funnel_read.php?a=funnel") { c ->
        val id = c.query["campaign_id"].orEmpty()
        if (id.isBlank()) return@route funnelFail("bad_campaign", "Не вказано кампанію")
        val campaign = funnelRecords("funnel_campaigns").firstOrNull { it.str("id") == id }
            ?: return@route funnelFail("no_campaign", "Кампанію не знайдено")
        val events = funnelRecords("funnel_events").filter { it.str("campaign_id") == id }
        val steps = campaign["steps"]?.jsonArray.orEmpty().map { it.jsonObject }
        // A step counts each person who reached it once, however many events they left there.
        val counts = steps.map { s -> events.filter { it.str("step_id") == s.str("id") }.map { it.funnelWho() }.toSet().size }
        ok(
            "action" to "funnel",
            "campaign" to JsonObject(campaign - "steps"),
            "total" to funnelRecords("funnel_participants").count { it.str("campaign_id") == id },
            "steps" to steps.mapIndexed { i, s ->
                mapOf(
                    "label" to s.str("label"), "type" to s["type"], "n" to counts[i],
                    "pct_prev" to (if (i == 0) null else funnelPct(counts[i], counts[i - 1])), "pct_total" to funnelPct(counts[i], counts[0]),
                )
            },
        )
    }
}
