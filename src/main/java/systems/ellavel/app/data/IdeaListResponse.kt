/*
 * Serializable list reply holding a success flag and idea records.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to false and an empty list.
 */
@Serializable
data class IdeaListResponse(
    val ok: Boolean = false,
    val records: List<Idea> = emptyList()
)
