/*
 * Sets a CRM card's status through the quick action and returns the server's CrmQuickResponse;
 * unlike CrmQuickMoveCall it never sends work_tag. A blank id or a thrown exception gives a failed
 * response with a message.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal class CrmSetStatusCall(
    private val id: String,
    private val status: String,
    private val cancelReason: String,
    private val repository: CrmRepository,
) : suspend (CoroutineScope) -> CrmQuickResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmQuickResponse {
        // Checked before the body is built, so no request is made for an empty or whitespace-only
        // id.
        if (id.isBlank()) return CrmQuickResponse(false, "Немає картки CRM")
        val body = buildJsonObject {
            put("action", JsonPrimitive("quick"))
            put("id", JsonPrimitive(id))
            put("status", JsonPrimitive(status))
            if (crmStatusNeedsReason(status)) {
                put("cancel_reason", JsonPrimitive(cancelReason.take(CRM_CANCEL_REASON_MAX)))
            }
        }
        return runCatching { repository.api.crmQuickOp(body) }
            .getOrElse { e -> CrmQuickResponse(false, e.apiMessage()) }
    }
}
