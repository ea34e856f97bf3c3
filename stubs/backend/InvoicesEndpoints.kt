// Stand-in backend: invoices with their items, totals and payments (see Backend.kt).
package backend

import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive


/** The record with its paid amount and status worked out from its payments and total. */
private fun settled(r: Map<String, Any?>, payments: List<Map<String, Any?>>): JsonObject {
    val paid = payments.sumOf { it["amount"] as Double }
    val total = json(r["total"]).jsonPrimitive.doubleOrNull ?: 0.0
    val status = when { paid <= 0.0 -> "unpaid"; paid >= total -> "paid"; else -> "partial" }
    return JsonObject(r.mapValues { json(it.value) } + mapOf("payments" to json(payments), "paid_amount" to json(paid), "status" to json(status)))
}

fun Backend.invoicesEndpoints() {
    val invoices = records.getOrPut("invoices") { mutableListOf() }
    route("data_list.php?type=invoices") { c -> ok("records" to visible("invoices", c.user!!).sortedByDescending { it.num("number") }) }
    // A body with an action pays, pays in full or resets; one without saves the invoice.
    route("invoices_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        synchronized(invoices) {
            val i = invoices.indexOfFirst { it.str("id") == b.str("id") }
            val old = invoices.getOrNull(i)
            val payments = old?.get("payments")?.jsonArray.orEmpty().map { p ->
                mapOf("ts" to p.jsonObject.num("ts").toLong(), "amount" to p.jsonObject.num("amount"), "note" to p.jsonObject.str("note"))
            }
            fun payment(amount: Double, note: String) = mapOf("ts" to Instant.now().epochSecond, "amount" to amount, "note" to note)
            val action = b.str("action")
            if (action.isNotEmpty() && old == null) return@route Reply(200, obj(false, "error" to "Рахунок не знайдено"))
            when (action) {
                "pay" -> if (b.num("amount") <= 0.0) return@route Reply(200, obj(false, "error" to "Сума має бути більшою за нуль"))
                    else invoices[i] = settled(old!!, payments + payment(b.num("amount"), b.str("note")))
                "pay_full" -> invoices[i] = settled(old!!, payments + payment(old.num("total") - old.num("paid_amount"), b.str("note")))
                "reset" -> invoices[i] = settled(old!!, emptyList())
                "" -> {
                    val items = b["items"]?.jsonArray.orEmpty().map { it.jsonObject }.map { k ->
                        mapOf("name" to k.str("name"), "qty" to k.num("qty"), "price" to k.num("price"), "sum" to k.num("qty") * k.num("price"))
                    }
                    if (b.str("buyer_name").isBlank() || items.isEmpty()) return@route Reply(200, obj(false, "error" to "Вкажіть покупця і позиції"))
                    val number = b["number"]?.jsonPrimitive?.intOrNull?.takeIf { it > 0 }
                        ?: ((invoices.maxOfOrNull { it.num("number").toInt() } ?: 0) + 1)
                    val record = settled(mapOf("id" to (old?.str("id") ?: UUID.randomUUID().toString()), "number" to number,
                        "date" to b.str("date"), "buyer_name" to b.str("buyer_name"), "buyer_edrpou" to b.str("buyer_edrpou"),
                        "items" to items, "total" to items.sumOf { it["sum"] as Double }, "ts" to (old?.num("ts")?.toLong() ?: Instant.now().epochSecond),
                        "mgr_visible" to (b["mgr_visible"]?.jsonPrimitive?.content != "false"),
                        "created_by" to (old?.str("created_by") ?: c.user!!.login)), payments)
                    if (old != null) invoices[i] = record else invoices.add(record)
                    return@route ok("id" to record.str("id"))
                }
                else -> return@route fail(400, "action")
            }
            ok()
        }
    }
}
