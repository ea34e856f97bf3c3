package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class Idea(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val category: String = "",
    val status: String = "",
    val votes: Int = 0,
    val author: String = "",
    val created_date: String = "",
    val mgr_visible: Boolean = true,
    val files: List<FileAttachment>? = null,
)
