/*
 * Serializable item record holding a group_id, sort order and ScriptBlock list; every field has a
 * default.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ScriptItem(
    val id: String = "",
    val group_id: String = "",
    val name: String = "",
    val icon: String = "chat",
    val color: String = "#F76857",
    val order: Int = 0,
    val blocks: List<ScriptBlock> = emptyList()
)
