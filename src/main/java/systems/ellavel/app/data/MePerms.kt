package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Web tab keys the user may open, and sub-tab keys per section ("crm" → its tabs); null means no limit.
 */
@Serializable
data class MePerms(
    val tabs: List<String>? = null,
    val sub: Map<String, List<String>>? = null,
)
