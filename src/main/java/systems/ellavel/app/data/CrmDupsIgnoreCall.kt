/*
 * Sends an ignore action for a list of ids through repository.api and reduces the whole outcome to
 * a Boolean, so a thrown error also yields false instead of propagating.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Запит `{action:"ignore",ids}`. Повертає ok; менше двох ids → false.
 *  Не кидає — на помилку повертає false. */
internal class CrmDupsIgnoreCall(
    private val ids: List<String>,
    private val repository: CrmRepository
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Fewer than two ids returns false with no request sent; for example, listOf("a") never
        // reaches the API.
        if (ids.size < 2) return false
        return try {
            // ok is compared with true, so a null ok in the response counts as failure, the same
            // as false.
            repository.api.crmDupsIgnore(buildJsonObject {
                put("action", JsonPrimitive("ignore"))
                put("ids", JsonArray(ids.map { JsonPrimitive(it) }))
            }).ok == true
        } catch (_: Throwable) { false }
    }
}
