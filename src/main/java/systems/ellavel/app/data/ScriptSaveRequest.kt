package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * action and the icon and colour defaults are always sent, since encodeDefaults is on.
 */
@Serializable
data class ScriptSaveRequest(
    val name: String,
    val group_id: String,
    val id: String = "",
    val icon: String = "chat",
    val color: String = "#F76857",
    val blocks: List<ScriptBlockInput> = emptyList(),
    val action: String = "script_save",
)
