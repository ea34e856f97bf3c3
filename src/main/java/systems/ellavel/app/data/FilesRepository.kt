/*
 * Sends attachment uploads and deletes to the API on the IO dispatcher and turns any thrown
 * exception into a failed result: an upload response that carries an error, or false for a delete.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Upload and delete of file attachments. Failures are reported through the
 * returned value instead of being thrown.
 */
class FilesRepository(private val api: ApiService) {

    suspend fun upload(
        bytes: ByteArray,
        fileName: String,
        mime: String,
        entity: String,
        entityId: String,
    ): FileUploadResponse = withContext(Dispatchers.IO) {
        // Exceptions from building the parts or from the call end in getOrElse, so callers check
        // error instead of catching. A fixed fallback message is used when the exception has none.
        runCatching {
            val filePart = MultipartBody.Part.createFormData(
                name = "file",
                filename = fileName,
                body = bytes.toRequestBody(mime.toMediaTypeOrNull()),
            )
            // entity and entityId are sent as plain-text form parts next to the file part.
            api.fileUpload(
                entity.toRequestBody("text/plain".toMediaTypeOrNull()),
                entityId.toRequestBody("text/plain".toMediaTypeOrNull()),
                filePart,
            )
        }.getOrElse { FileUploadResponse(error = it.message ?: "Помилка зв'язку") }
    }

    suspend fun delete(entity: String, filename: String): Boolean =
        withContext(Dispatchers.IO) {
            // Returns the server's ok flag, so a thrown exception and a refused delete both give
            // false.
            runCatching { api.fileDelete(FileDeleteRequest(entity, filename)).ok }
                .getOrDefault(false)
        }
}
