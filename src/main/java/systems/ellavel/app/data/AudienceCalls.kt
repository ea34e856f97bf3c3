/*
 * Serializable record of two counts and a string; defaults let missing keys decode.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AudienceCalls(
    val n: Int = 0,
    val ok: Int = 0,
    val last: String = "",
)
