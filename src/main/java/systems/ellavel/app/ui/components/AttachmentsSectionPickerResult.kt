package systems.ellavel.app.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.FileAttachment

// Picker result callback: uploads the chosen files in the given scope.
class AttachmentsSectionPickerResult(
    val scope: CoroutineScope,
    val context: Context,
    val entity: String,
    val entityId: String,
    val uploading: MutableState<Boolean>,
    val errorText: MutableState<String?>,
    val latestFiles: State<List<FileAttachment>>,
    val latestOnChange: State<(List<FileAttachment>) -> Unit>,
) : (List<Uri>) -> Unit {
    /**
     * Each pick launches its own coroutine. Files and callback are passed as State holders, so the
     * upload reads their values when it runs, not when this callback was built.
     */
    override fun invoke(uris: List<Uri>) {
        scope.launch(
            block = AttachmentsSectionUpload(
                uris, context, entity, entityId, uploading, errorText, latestFiles, latestOnChange,
            )
        )
    }
}
