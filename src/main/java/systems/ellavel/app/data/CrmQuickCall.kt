/*
 * Posts a quick update of one CRM card field and reports only whether it succeeded; the instance
 * is itself a suspend function of a CoroutineScope, which it never uses.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Швидке оновлення одного поля картки CRM. */
internal class CrmQuickCall(
    private val id: String,
    private val key: String,
    private val value: String,
    private val repository: CrmRepository,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        if (id.isBlank()) return false
        val body = buildJsonObject {
            put("action", JsonPrimitive("quick"))
            put("id", JsonPrimitive(id))
            // The caller's key becomes the JSON field name, placed after action and id.
            put(key, JsonPrimitive(value))
        }
        // A thrown exception yields false, the same as a reply whose ok flag is false.
        return runCatching { repository.api.crmQuick(body).ok }.getOrDefault(false)
    }
}
