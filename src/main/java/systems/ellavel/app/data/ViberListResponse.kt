/*
 * Decoded list reply holding a success flag and its thread records.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode as false and an empty list.
 */
@Serializable
data class ViberListResponse(
    val ok: Boolean = false,
    val records: List<ViberThread> = emptyList(),
)
