/*
 * Serializable file entry made of name, size and timestamp; every field has a default.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PartyServerFile(
    val name: String = "",
    val size: Long   = 0L,
    val ts: Long     = 0L
)
