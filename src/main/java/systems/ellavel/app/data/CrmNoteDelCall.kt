/*
 * Deletes one note, identified by the record id and the note's nid, through the same crmNotes
 * endpoint that note_add uses; only the action field tells the two apart, and failures return a
 * CrmNotesResponse rather than throwing.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.text.isBlank

/** Видалити нотатку: `{action:note_del, id, nid}`. */
internal class CrmNoteDelCall(
    private val id: String,
    private val nid: String,
    private val repository: CrmRepository
) : suspend (CoroutineScope) -> CrmNotesResponse {
    override suspend fun invoke(scope: CoroutineScope): CrmNotesResponse {
        // Both ids must be non-blank; otherwise a failed response is returned before any network
        // call.
        if (id.isBlank() || nid.isBlank()) return CrmNotesResponse(false, "Немає запису")
        return try {
            repository.api.crmNotes(buildJsonObject {
                put("action", JsonPrimitive("note_del"))
                put("id", JsonPrimitive(id))
                put("nid", JsonPrimitive(nid))
            })
        } catch (t: Throwable) { CrmNotesResponse(false, t.apiMessage()) }
    }
}
