package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * A null files leaves the idea's files as they are.
 */
@Serializable
data class IdeaSaveRequest(
    val id: String = "",
    val title: String,
    val description: String = "",
    val category: String = "",
    val status: String = "",
    val author: String = "",
    val mgr_visible: Boolean = true,
    val files: List<FileAttachment>? = null,
)
