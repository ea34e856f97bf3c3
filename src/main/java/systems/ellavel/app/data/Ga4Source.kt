/*
 * Serializable counts per source and medium pair; absent fields decode as empty strings or zero.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Ga4Source(
    val source: String = "",
    val medium: String = "",
    val sessions: Int = 0,
    val totalUsers: Int = 0,
    val keyEvents: Int = 0
)
