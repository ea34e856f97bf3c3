package systems.ellavel.app.data

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization needs title, since it has no default. Network.json encodes defaults, so
 * every other field is sent too, except files, which is left out when null.
 */
@Serializable
data class TaskSaveRequest(
    val id: String = "",
    val title: String,
    val description: String = "",
    val priority: String = "medium",
    val prio: Int = -1,
    val status: String = "todo",
    val due_date: String = "",
    val done_date: String = "",
    val assigned: String = "",
    val idea_id: String = "",
    val mgr_visible: Boolean = false,
    // Left out of the output entirely when null
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val files: List<FileAttachment>? = null
)
