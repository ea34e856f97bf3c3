/*
 * Shows a list of file attachments for an entity in Compose and lets the user open, pick and
 * delete files. Picking goes through the system multi-content picker, and a coroutine block is
 * launched with the upload and error state holders and with references to the latest `files` and
 * callback. Deleting asks for confirmation, launches a delete block and removes matching entries
 * locally at once. The helpers turn a mime type into badge text, format byte counts, open a URL
 * with ACTION_VIEW, and read a content URI's bytes, display name and mime type.
 */
package systems.ellavel.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import systems.ellavel.app.data.FileAttachment
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral
import java.util.Locale

/**
 * Badge text for a mime type.
 */
fun fileEmoji(mime: String): String = when {
    // The first matching branch wins, so the image prefix and the exact PDF type are tested before
    // the looser, case-sensitive substring checks.
    mime.startsWith("image/") -> ""
    mime == "application/pdf" -> ""
    mime.contains("word") -> ""
    mime.contains("excel") || mime.contains("spreadsheet") -> ""
    mime.contains("text") -> ""
    else -> ""
}

/**
 * Human-readable byte count.
 */
fun humanFileSize(bytes: Long): String = when {
    // The thresholds are binary: 1023 is returned as a raw count, 1536 passes 1.5 to the kilobyte
    // format, and 1048576 falls into the megabyte branch; Locale.US keeps a dot as the decimal
    // separator on every device.
    bytes < 1024 -> "$bytes"
    bytes < 1024 * 1024 -> String.format(Locale.US, "", bytes / 1024.0)
    else -> String.format(Locale.US, "", bytes / 1024.0 / 1024.0)
}

/**
 * An absolute http or https URL is used as it is; any other value is joined to the fixed base with
 * exactly one slash, so "/files/a.pdf" and "files/a.pdf" give the same result; the scheme test is
 * case-sensitive.
 */
fun openAttachment(context: Context, url: String) {
    val absolute = if (url.startsWith("http://") || url.startsWith("https://")) url
    else "https://app.example/".trimEnd('/') + "/" + url.trimStart('/')
    // runCatching swallows any failure to start the activity, such as having no app for the URI,
    // so a tap then does nothing instead of crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(absolute)))
    }
}

/**
 * Row for one attachment. Tap the name to open it via ACTION_VIEW.
 * Optional delete button.
 */
@Composable
fun AttachmentRow(
    file: FileAttachment,
    onDelete: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(10.dp)
    // The same shape is used for the border and the surface so the outline follows the rounded
    // corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.md, vertical = Dimens.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
        ) {
            Text(fileEmoji(file.mime), style = MaterialTheme.typography.titleMedium)
            // weight(1f) gives the name column all the remaining width, which keeps the delete
            // control at the end; only the name and size area opens the file, not the badge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { openAttachment(context, file.url) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A blank display name falls back to the stored filename, and one ellipsized line
                // keeps every row the same height.
                Text(
                    file.name.ifBlank { file.filename },
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    humanFileSize(file.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The delete control appears only when a callback is given; the row never removes
            // anything itself.
            if (onDelete != null) {
                Text(
                    "",
                    modifier = Modifier
                        .clickable { onDelete() }
                        .padding(6.dp),
                    color = EllavelCoral,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}

/**
 * Attachments section for an entity.
 *
 * Renders a header, a list of attachments, and a button that opens
 * the system content picker for multiple files. Picked files are
 * handed to an upload coroutine together with the latest `files`
 * and [onFilesChange].
 *
 * When [entityId] is empty only a placeholder text is shown.
 */
@Composable
fun AttachmentsSection(
    entity: String,
    entityId: String,
    files: List<FileAttachment>,
    onFilesChange: (List<FileAttachment>) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // The MutableState holders are kept as objects, not only as delegates, because the holders
    // themselves are handed to the upload block, while the delegates below feed the UI.
    val uploadingState = remember { mutableStateOf(false) }
    val uploading by uploadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    var pendingDelete by remember { mutableStateOf<FileAttachment?>(null) }

    // Latest values for the upload coroutine started by the picker.
    val currentFiles = androidx.compose.runtime.rememberUpdatedState(files)
    // The picker callback and the launched coroutine can outlive the composition that started
    // them, so they read `.value` when they need it instead of a list captured at pick time.
    val currentOnFilesChange = androidx.compose.runtime.rememberUpdatedState(onFilesChange)

    // The contract returns an empty list when the user cancels, and no coroutine is started for
    // that case.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // The job runs in the composition's scope and is cancelled if this section leaves the
        // composition; `entity` and `entityId` are captured as they are at pick time.
        scope.launch(
            block = AttachmentsSectionUpload(
                uris,
                context,
                entity,
                entityId,
                uploadingState,
                errorState,
                currentFiles,
                currentOnFilesChange,
            )
        )
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // An empty id hides the list, the picker button and the error text.
        if (entityId.isEmpty()) {
            Text(
                "Збережіть запис, щоб прикріпити файли",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            for (file in files) {
                // Tapping delete only records the target, which opens the confirmation dialog
                // further down.
                AttachmentRow(file, onDelete = { pendingDelete = file })
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                EllavelOutlinedButton(
                    onClick = { launcher.launch("*/*") },
                    enabled = !uploading,
                ) {
                    Text("📎 Прикріпити файл")
                }
                if (uploading) {
                    androidx.compose.material3.CircularProgressIndicator(
                        modifier = Modifier.padding(start = Dimens.xs),
                        strokeWidth = 2.dp,
                    )
                    Text(
                        "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The error text is shown only while the error holder is non-null.
            error?.let {
                Text(it, color = EllavelCoral, style = MaterialTheme.typography.labelSmall)
            }
        }
    }

    // Delete confirmation
    pendingDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch(block = AttachmentsSectionDeleteFile(entity, target))
                    // Local removal by filename, without waiting for the launched job.
                    onFilesChange(files.filter { it.filename != target.filename })
                }) {
                    // On confirm, the target is cleared first so the dialog closes; then every
                    // entry whose filename equals the target's is dropped from the `files` of the
                    // current composition.
                    Text("Видалити")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text("Скасувати") }
            },
            title = { Text("Видалити файл?") },
            text = { Text(target.name.ifBlank { target.filename }) },
        )
    }
}

/**
 * Returns null when the stream cannot be opened or when any step throws; the whole file is read
 * into memory.
 */
internal fun readUri(context: Context, uri: Uri): UriPayload? = runCatching {
    val resolver = context.contentResolver
    // A null stream leaves the function at once with null, because runCatching is inline and the
    // return is non-local.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
    // Display name from the provider; falls back to the last path
    // segment or a timestamped name.
    var filename = ""
    // The provider may return no cursor or no DISPLAY_NAME column (index -1), and only the first
    // row is read.
    resolver.query(uri, null, null, null, null)?.use { cursor ->
        val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (nameIdx >= 0 && cursor.moveToFirst()) {
            cursor.getString(nameIdx)?.let { filename = it }
        }
    }
    // A blank name falls back to the last path segment, so a URI ending in "/image/42" gives "42";
    // the timestamped name is used only when there is no segment.
    if (filename.isBlank()) {
        filename = uri.lastPathSegment ?: "file_${System.currentTimeMillis()}"
    }
    // A provider that reports no type gets the generic binary mime type.
    val mime = resolver.getType(uri) ?: "application/octet-stream"
    UriPayload(bytes, filename, mime)
}.getOrNull()
