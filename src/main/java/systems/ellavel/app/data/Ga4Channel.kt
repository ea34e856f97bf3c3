/*
 * Serializable per-channel traffic counts; absent fields decode as empty or zero.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Ga4Channel(
    val channel: String = "",
    val sessions: Int = 0,
    val totalUsers: Int = 0,
    val keyEvents: Int = 0
)
