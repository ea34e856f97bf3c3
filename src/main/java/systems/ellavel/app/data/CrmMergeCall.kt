/*
 * Builds a merge request naming a source id and a target id, sends it through
 * repository.api.crmMerge and returns the server's response unchanged; any thrown error becomes a
 * failed response instead of propagating.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Злиття двох cid: [from] → [into]. Payload `{action:"merge",from,into}`.
 *  Не кидає — повертає CrmMergeResponse(ok=false, msg) на помилку. */
internal class CrmMergeCall(
    private val from: String,
    private val into: String,
    private val repository: CrmRepository
) : suspend (CoroutineScope) -> CrmMergeResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmMergeResponse = try {
        repository.api.crmMerge(buildJsonObject {
            put("action", JsonPrimitive("merge"))
            put("from", JsonPrimitive(from))
            put("into", JsonPrimitive(into))
        })
    } catch (e: Throwable) {
        // A throwable with a null message still yields a non-null msg, using the fixed fallback
        // text.
        CrmMergeResponse(ok = false, msg = e.message ?: "Немає зв'язку")
    }
}
