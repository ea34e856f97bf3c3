package systems.ellavel.app.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.FileAttachment
import systems.ellavel.app.data.ServiceLocator

internal class AttachmentsSectionUpload(
    val uris: List<Uri>,
    val context: Context,
    val entity: String,
    val entityId: String,
    val uploading: MutableState<Boolean>,
    val errorText: MutableState<String?>,
    val latestFiles: State<List<FileAttachment>>,
    val latestOnChange: State<(List<FileAttachment>) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        uploading.value = true
        errorText.value = null
        // Starts from the latest files and appends each successful upload. The whole accumulated
        // list goes to the callback, so later uploads do not drop earlier ones.
        var current = latestFiles.value
        for (uri in uris) {
            // An unreadable file sets the error and moves on to the next one. Only the last error
            // message stays visible.
            val picked = readUri(context, uri); if (picked == null) { errorText.value = "Не вдалося прочитати файл"; continue }
            val result = ServiceLocator.filesRepository.upload(
                picked.bytes, picked.name, picked.mime,
                entity, entityId,
            )
            // A null or blank error text is shown as "невідома".
            if (result.ok) { current = current + result.attachment; latestOnChange.value(current) }
            else errorText.value = "Помилка: ${result.error?.takeIf { it.isNotBlank() } ?: "невідома"}"
        }
        uploading.value = false
    }
}
