/*
 * Serializable delete request: id must be present, while action takes its default when absent.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ScriptDeleteRequest(
    val id: String,
    val action: String = "script_delete"
)
