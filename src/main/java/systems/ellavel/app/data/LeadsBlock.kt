/*
 * Serializable lead count plus a list of recent leads; absent fields decode as zero and an empty
 * list.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LeadsBlock(
    val total: Int = 0,
    val recent: List<Lead> = emptyList(),
)
