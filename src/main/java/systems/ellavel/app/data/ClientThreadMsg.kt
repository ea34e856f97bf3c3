/*
 * Serializable message record; every field has a default, so keys absent from input decode to
 * those values.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClientThreadMsg(
    val ts: Long = 0,
    val dir: String = "in",
    val text: String = "",
    val by: String = "",
    val att: ClientThreadAtt? = null,
)
