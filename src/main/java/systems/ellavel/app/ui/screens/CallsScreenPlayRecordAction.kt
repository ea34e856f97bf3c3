/*
 * Suspend action that resolves a recording URL for one call and plays it through audio, labelled
 * by recordLabel(call).
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.CallRecord
import systems.ellavel.app.data.ServiceLocator

internal class CallsScreenPlayRecordAction(
    private val call: CallRecord,
    private val audio: CallAudio,
    private val ctx: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Falls back to the stored record URL when the repository has none.
        val resolved = ServiceLocator.sectionRepository.callRecordUrl(call.id)
            ?: call.record_url.ifBlank { null }
        // A null or blank URL stops any current playback and shows «Запис недоступний» instead of
        // starting audio; ifBlank has already turned a blank record_url into null.
        if (!resolved.isNullOrBlank()) audio.play(call.id, resolved, recordLabel(call))
        else { audio.stop(); Toast.makeText(ctx, "Запис недоступний", Toast.LENGTH_SHORT).show() }
    }
}
