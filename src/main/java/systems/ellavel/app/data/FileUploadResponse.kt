/*
 * Models the server's reply to a file upload; every field has a default, so a failure can be built
 * from an error message alone.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FileUploadResponse(
    val ok: Boolean = false,
    val url: String = "",
    val name: String = "",
    val size: Long = 0L,
    val mime: String = "",
    val is_image: Boolean = false,
    val filename: String = "",
    val error: String? = null,
) {
    /**
     * Built anew from the current fields on each read; ok and error are not carried into it.
     */
    val attachment: FileAttachment
        get() = FileAttachment(url, name, size, mime, is_image, filename)
}
