package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * A stored file; is_image picks the preview.
 */
@Serializable
data class FileAttachment(
    val url: String = "",
    val name: String = "",
    val size: Long = 0L,
    val mime: String = "",
    val is_image: Boolean = false,
    val filename: String = "",
)
