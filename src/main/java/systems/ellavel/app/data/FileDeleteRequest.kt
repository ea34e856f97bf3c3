package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so callers must give both.
 */
@Serializable
data class FileDeleteRequest(
    val entity: String,
    val filename: String,
)
