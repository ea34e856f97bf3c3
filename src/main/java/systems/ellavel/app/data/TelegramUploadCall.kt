/*
 * Wraps the bytes as a multipart "file" part with the given name and MIME type, then sends it
 * through tgUpload. Returns the server response, or a failed TgUploadResponse with an error text.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Завантажує файл у backend; ліміт розміру перевіряється локально, з локалізованим повідомленням. */
internal class TelegramUploadCall(
    private val bytes: ByteArray,
    private val repository: TelegramRepository,
    private val fileName: String,
    private val mime: String,
) : suspend (CoroutineScope) -> TgUploadResponse {
    override suspend fun invoke(scope: CoroutineScope): TgUploadResponse {
        // The check runs before the request is built, so an oversized file never reaches the
        // network. Exactly 20,971,520 bytes still passes.
        if (bytes.size > TG_UPLOAD_MAX_BYTES) {
            return TgUploadResponse(ok = false, error = "Файл більший за 20 МБ")
        }
        return runCatching {
            val part = MultipartBody.Part.createFormData(
                "file", fileName, bytes.toRequestBody(mime.toMediaTypeOrNull()),
            )
            repository.api.tgUpload(part)
        }.getOrElse { TgUploadResponse(ok = false, error = it.apiMessage()) }
    }
}
