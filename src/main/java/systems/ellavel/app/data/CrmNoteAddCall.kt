/*
 * Appends a note to a record by checking the inputs locally, posting a note_add action to the
 * shared crmNotes endpoint and returning its response; thrown errors become a failed
 * CrmNotesResponse whose message comes from apiMessage().
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.text.isBlank
import kotlin.text.take

/** Доповнення нотатки: `{action:note_add, id, text}`; текст обрізається до 4000 символів. */
internal class CrmNoteAddCall(
    private val id: String,
    private val text: String,
    private val repository: CrmRepository
) : suspend (CoroutineScope) -> CrmNotesResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmNotesResponse {
        // A blank id or text (empty or whitespace only) fails locally, and no request is sent.
        if (id.isBlank() || text.isBlank()) return CrmNotesResponse(false, "Порожня нотатка")
        return try {
            repository.api.crmNotes(buildJsonObject {
                put("action", JsonPrimitive("note_add"))
                put("id", JsonPrimitive(id))
                // Only the first 4000 characters are sent, so a 4500-character note silently loses
                // its last 500.
                put("text", JsonPrimitive(text.take(4000)))
            })
        } catch (t: Throwable) { CrmNotesResponse(false, t.apiMessage()) }
    }
}
