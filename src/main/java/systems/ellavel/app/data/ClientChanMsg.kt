/*
 * Serializable message record; every field has a default, so missing keys still decode.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClientChanMsg(
    val ts: Long = 0L,
    val dir: String = "in",
    val text: String = "",
    val by: String = "",
    val via: String = "",
)
