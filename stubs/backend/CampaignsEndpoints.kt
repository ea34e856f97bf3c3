// Stand-in backend: SMS and Viber mailings, their history, the message templates and the SMS balance
// (see Backend.kt). Delivery is an outside service: each send is recorded with its recipients, and
// an SMS send takes its cost from the balance of the data file.
package backend

import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

private val campaignsChannels = setOf("viber", "sms")

fun Backend.campaignsEndpoints() {
    val sends = records.getOrPut("campaign_sends") { mutableListOf() }
    val balance = records.getOrPut("sms_balance") { mutableListOf(JsonObject(emptyMap())) }
    fun money(key: String) = balance[0][key]?.jsonPrimitive?.doubleOrNull ?: 0.0

    route("turbosms_balance.php") { ok("balance" to money("balance")) }
    // A phone with 10 to 12 digits is delivered, any other counts as an error; SMS cost each delivered message.
    route("send_campaign.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val type = b.str("type")
        val phones = b.strings("phones")
        fun refuse(error: String) = Reply(200, obj(false, "error" to error, "total" to phones.size, "errors" to phones.size))
        when {
            type !in campaignsChannels -> return@route refuse("Невірний канал")
            phones.isEmpty() -> return@route refuse("Немає одержувачів")
            b.str("text").isBlank() -> return@route refuse("Порожній текст")
        }
        val (good, bad) = phones.partition { p -> p.count(Char::isDigit) in 10..12 }
        synchronized(balance) {
            val cost = if (type == "sms") good.size * money("sms_price") else 0.0
            if (cost > money("balance")) return@route refuse("Недостатньо коштів на балансі SMS")
            balance[0] = balance[0].with("balance" to money("balance") - cost)
            synchronized(sends) {
                sends.add(b.with("phones" to good, "failed" to bad, "cost" to cost, "ts" to Instant.now().epochSecond, "created_by" to c.user!!.login))
            }
        }
        ok("success" to good.size, "errors" to bad.size, "total" to phones.size, "code" to 200)
    }
    route("send_history.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        if (b.str("type") !in campaignsChannels) return@route Reply(200, obj(false, "error" to "Невірний канал"))
        val counts = listOf("total", "success", "errors").associateWith { b[it]?.jsonPrimitive?.intOrNull ?: 0 }
        val history = records.getOrPut("campaigns") { mutableListOf() }
        synchronized(history) {
            history.add(JsonObject(emptyMap()).with("date" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")),
                "ts" to Instant.now().epochSecond, "type" to b.str("type"), "text" to b.str("text"), "created_by" to c.user!!.login,
                *counts.toList().toTypedArray()))
        }
        ok()
    }
    route("data_list.php?type=campaigns") { ok("records" to records["campaigns"].orEmpty().toList()) }
    route("campaign_templates_list.php") { ok("templates" to records["campaign_templates"].orEmpty().toList()) }
    // Dispatches on action: delete (by id or template_id); anything else saves, a blank id making a new template.
    route("campaign_template_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        if (b.str("action") == "delete") {
            return@route if (remove("campaign_templates", b.str("id").ifBlank { b.str("template_id") })) ok()
            else Reply(200, obj(false, "error" to "Шаблон не знайдено"))
        }
        val error = when {
            b.str("title").isBlank() -> "Вкажіть назву шаблону"
            b.str("channel") !in campaignsChannels + "all" -> "Невірний канал"
            b.str("text").isBlank() -> "Вкажіть текст повідомлення"
            else -> null
        }
        if (error != null) return@route Reply(200, obj(false, "error" to error))
        val now = Instant.now().epochSecond
        val fields = if (b.str("id").isBlank()) b.with("created_ts" to now, "updated_ts" to now) else b.with("updated_ts" to now)
        upsert("campaign_templates", fields, c.user!!.login)?.let { ok("id" to it) } ?: Reply(200, obj(false, "error" to "Шаблон не знайдено"))
    }
}
