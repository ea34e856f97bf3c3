// Stand-in backend: income, expense and investment records and their categories per type (see Backend.kt).
package backend

import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

private val financeTypes = listOf("income", "expense", "investment")

/** The categories by type, in the order they were added. */
private fun Backend.financeCategories(): Map<String, List<String>> =
    financeTypes.associateWith { t -> records["finance_categories"].orEmpty().toList().filter { it.str("type") == t }.map { it.str("name") } }

fun Backend.financeEndpoints() {
    val categories = records.getOrPut("finance_categories") { mutableListOf() }
    route("data_list.php?type=finance") { c -> ok("records" to visible("finance", c.user!!).sortedByDescending { it.long("ts") }) }
    route("finance_settings.php") { ok("categories" to financeCategories()) }
    // Dispatches on action: delete, cat_add, cat_del, cat_rename; none is a save of a new record.
    route("finance_save.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val type = b.str("type")
        fun refused(message: String) = Reply(200, obj(false, "message" to message, "error" to message, "categories" to financeCategories()))
        fun named(name: String) = categories.indexOfFirst { it.str("type") == type && it.str("name") == name }
        when (b.str("action")) {
            "delete" -> return@route if (remove("finance", b.str("id"))) ok() else fail(404, "Запис не знайдено")
            "cat_add" -> synchronized(categories) {
                val name = b.str("name").trim()
                if (type !in financeTypes || name.isEmpty()) return@route refused("Вкажіть тип і назву")
                if (named(name) >= 0) return@route refused("Така категорія вже є")
                categories.add(JsonObject(emptyMap()).with("type" to type, "name" to name))
            }
            "cat_del" -> synchronized(categories) {
                val i = named(b.str("name")).takeIf { it >= 0 } ?: return@route refused("Категорію не знайдено")
                categories.removeAt(i)
            }
            // The type's records in the old category move to the new name.
            "cat_rename" -> synchronized(categories) {
                val old = b.str("old_name")
                val name = b.str("new_name").trim()
                val i = named(old).takeIf { it >= 0 } ?: return@route refused("Категорію не знайдено")
                if (name.isEmpty() || named(name) >= 0) return@route refused("Така категорія вже є")
                categories[i] = categories[i].with("name" to name)
                records["finance"].orEmpty().toList().filter { it.str("type") == type && it.str("category") == old }
                    .forEach { r -> update("finance", r.str("id")) { it.with("category" to name) } }
            }
            else -> {
                val amount = b["amount"]?.jsonPrimitive?.doubleOrNull ?: 0.0
                if (type !in financeTypes || amount <= 0.0) return@route Reply(200, obj(false, "error" to "Вкажіть тип і суму > 0"))
                val fresh = b.with("category" to b.str("category").ifBlank { "Інше" }, "amount" to amount, "ts" to Instant.now().epochSecond)
                return@route ok("id" to upsert("finance", fresh.filterKeys { it != "id" }.let(::JsonObject), c.user!!.login))
            }
        }
        ok("categories" to financeCategories())
    }
}
