/*
 * Mirrors the phone-add call on the same crmPhoneOp endpoint with action phone_del, so the action
 * string is the only difference between the two requests.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Видалити телефон: `{action:phone_del, id, phone}`. */
internal class CrmPhoneDelCall(
    private val id: String,
    private val phone: String,
    private val repository: CrmRepository
) : suspend (CoroutineScope) -> CrmPhoneOpResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmPhoneOpResponse = try {
        // The phone value is sent exactly as given, with no blank check or normalization, unlike
        // the note calls.
        repository.api.crmPhoneOp(buildJsonObject {
            put("action", JsonPrimitive("phone_del"))
            put("id", JsonPrimitive(id))
            put("phone", JsonPrimitive(phone))
        })
    } catch (e: Throwable) {
        CrmPhoneOpResponse(ok = false, msg = e.message ?: "Немає зв'язку")
    }
}
