/*
 * Removes one note by id and, on success, shows the log the server returns, sorted by ts. A
 * failure keeps the old log and sets err, with a fixed message when the server gives none.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CrmNote
import systems.ellavel.app.data.ServiceLocator

internal class CrmNotesBlockDeleteAction(private val crmId: String, private val note: CrmNote, private val log: MutableState<List<CrmNote>>, private val err: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val r = ServiceLocator.crmRepository.noteDel(crmId, note.id)
        if (r.ok) log.value = r.notes_log.sortedBy { it.ts } else {
            val e = r.error
            err.value = if (e.isBlank()) "Не вдалося прибрати запис" else e
        }
    }
}
