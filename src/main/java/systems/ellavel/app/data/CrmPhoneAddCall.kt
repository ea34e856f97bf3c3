/*
 * Sends a phone_add action with a record id and a phone string to crmPhoneOp and returns its
 * response; no local checks are made, so blank values reach the server.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Додати телефон до cid: `{action:phone_add, id, phone}`. */
internal class CrmPhoneAddCall(
    private val id: String,
    private val phone: String,
    private val repository: CrmRepository
) : suspend (CoroutineScope) -> CrmPhoneOpResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmPhoneOpResponse = try {
        repository.api.crmPhoneOp(buildJsonObject {
            put("action", JsonPrimitive("phone_add"))
            put("id", JsonPrimitive(id))
            put("phone", JsonPrimitive(phone))
        })
    } catch (e: Throwable) {
        // An exception becomes ok=false carrying the exception message, or the fixed fallback text
        // when that message is null.
        CrmPhoneOpResponse(ok = false, msg = e.message ?: "Немає зв'язку")
    }
}
