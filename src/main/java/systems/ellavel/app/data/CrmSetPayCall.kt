/*
 * Sets a CRM card's pay value through the quick action and returns the server's CrmQuickResponse.
 * A blank id short-circuits with a failed response, and a thrown exception becomes a failed
 * response carrying apiMessage.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal class CrmSetPayCall(
    private val id: String,
    private val pay: String,
    private val repository: CrmRepository,
) : suspend (CoroutineScope) -> CrmQuickResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmQuickResponse {
        if (id.isBlank()) return CrmQuickResponse(false, "Немає картки CRM")
        val body = buildJsonObject {
            put("action", JsonPrimitive("quick"))
            put("id", JsonPrimitive(id))
            // Only the crmPayNormalize result is sent, never the caller's raw pay text.
            put("pay", JsonPrimitive(crmPayNormalize(pay)))
        }
        return runCatching { repository.api.crmQuickOp(body) }
            .getOrElse { e -> CrmQuickResponse(false, e.apiMessage()) }
    }
}
