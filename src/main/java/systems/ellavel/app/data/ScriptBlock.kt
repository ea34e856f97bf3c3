/*
 * Serializable titled text block with an id and an integer order; fields absent from input decode
 * to their defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ScriptBlock(
    val id: String = "",
    val title: String = "",
    val text: String = "",
    val order: Int = 0
)
