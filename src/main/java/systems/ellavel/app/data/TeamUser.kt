/*
 * Serializable team member with an online flag and last-seen time; defaults let absent fields
 * decode.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamUser(
    val id       : String  = "",
    val name     : String  = "",
    val online   : Boolean = false,
    val last_seen: Long    = 0L,
)
