/*
 * Adds a note to a card. On success it replaces the shown log with the server's list, sorted
 * oldest first by ts, and clears the draft. Clearing draftRef[0] as well stops
 * CrmNotesBlockSaveDraftOnDispose from adding the same text again when the block leaves. busy is
 * cleared whatever the result.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmNote
import systems.ellavel.app.data.ServiceLocator

internal class CrmNotesBlockAddAction(private val crmId: String, private val text: String, private val draftRef: Array<String>, private val busy: MutableState<Boolean>, private val log: MutableState<List<CrmNote>>, private val draft: MutableState<String>, private val err: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.noteAdd(crmId, text)
        busy.value = false
        if (r.ok) {
            log.value = r.notes_log.sortedBy { it.ts }
            draft.value = ""
            draftRef[0] = ""
        } else {
            val e = r.error
            err.value = if (e.isBlank()) "Не вдалося додати нотатку" else e
        }
    }
}
