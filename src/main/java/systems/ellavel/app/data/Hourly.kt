/*
 * Serializable pair of integer lists; absent fields decode as empty lists.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Hourly(
    val visits: List<Int> = emptyList(),
    val leads: List<Int> = emptyList(),
)
