/*
 * Serializable script block input; every field has a default, so any field may be missing when
 * decoding.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ScriptBlockInput(
    val title: String = "",
    val text: String = "",
    val order: Int = 0,
    val id: String = ""
)
