/*
 * Serializable record of a timestamp, a note and three integer counts; every field defaults to
 * zero or empty, so partial input still decodes.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PartyImportLog(
    val ts: Long = 0L,
    val note: String = "",
    val added: Int = 0,
    val updated: Int = 0,
    val total: Int = 0,
)
