/*
 * Holds one task record for kotlinx.serialization and turns its priority into a single number from
 * 0 to 10.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input with missing keys still decodes.
 */
@Serializable
data class TaskItem(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val priority: String = "medium",
    val prio: Int = -1,
    val status: String = "todo",
    val due_date: String = "",
    val done_date: String = "",
    val assigned: String = "",
    val idea_id: String = "",
    val mgr_visible: Boolean = false,
    val files: List<FileAttachment>? = null
) {
    // A numeric prio in 0..10 wins; otherwise it is derived from the priority label.
    fun effectivePrio(): Int = when {
        prio in 0..10 -> prio
        // For example, prio -1 with label "HIGH" gives 8, and an unknown label such as "urgent"
        // gives 5.
        priority.lowercase() == "high" -> 8
        priority.lowercase() == "low"  -> 2
        else -> 5
    }
}
