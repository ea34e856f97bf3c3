/*
 * Serializable group record; every field has a default, so absent keys still decode.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ScriptGroup(
    val id: String = "",
    val name: String = "",
    val icon: String = "chat",
    val color: String = "#F76857",
    val order: Int = 0
)
