/*
 * Serializable team message holding sender, recipient, text, timestamp and edit state; every
 * property has a default, so decoding tolerates absent fields.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamMessage(
    val id       : String  = "",
    val from_id  : String  = "",
    val from_name: String  = "",
    val to_id    : String  = "",
    val text     : String  = "",
    val ts       : Long    = 0L,
    val edited   : Boolean = false,
    val edited_ts: Long    = 0L,
)
