/*
 * Serializable record of a timestamp, note and integer total; every field has a default.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PartyPending(
    val ts: Long    = 0L,
    val note: String = "",
    val total: Int  = 0
)
