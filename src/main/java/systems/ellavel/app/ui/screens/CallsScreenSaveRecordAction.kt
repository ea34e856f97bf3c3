/*
 * Suspend action that resolves a download URL for the call id and always clears savingState. It
 * then passes the URL and a derived file name to enqueueRecordDownload and reports the outcome by
 * toast.
 */
package systems.ellavel.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.data.ServiceLocator

/** Завантаження поточного запису: бере URL запису й ставить файл у чергу завантажень. */
internal class CallsScreenSaveRecordAction(
    private val id: String,
    private val audio: CallAudio,
    private val ctx: Context,
    private val savingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When the repository returns null, the URL falls back to audio.srcUrl, the player's
        // current source.
        val url = ServiceLocator.sectionRepository.callRecordUrl(id) ?: audio.srcUrl
        // Cleared before the URL is checked, so the saving spinner stops on every path.
        savingState.value = false
        if (!url.isNullOrBlank()) {
            val fileName = recordFileName(audio.label, url)
            val enqueued = enqueueRecordDownload(ctx, url, fileName)
            // A successful enqueue shows a long toast that names the file; a failed enqueue shows
            // a short one.
            Toast.makeText(
                ctx,
                if (enqueued) "Зберігаю у «Завантаження»: $fileName"
                else "Не вдалося почати завантаження", if (enqueued) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(ctx, "Запис недоступний", Toast.LENGTH_SHORT).show()
        }
    }
}
