/*
 * Serializable record of one move between two values, with its author and note.
 */
package systems.ellavel.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExtraMove(
    val ts: Long = 0,
    val from: String = "",
    val to: String = "",
    @SerialName("by") val author: String = "",
    val note: String = ""
)
