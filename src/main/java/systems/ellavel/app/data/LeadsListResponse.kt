/*
 * Serializable list reply with a success flag and full lead records; absent fields decode as false
 * and empty.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LeadsListResponse(
    val ok: Boolean = false,
    val records: List<LeadFull> = emptyList(),
)
