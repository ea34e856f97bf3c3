package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Sync response with the counts of all, answered and missed calls.
 */
@Serializable
data class BinotelSyncResponse(
    val ok: Boolean = false,
    val total: Int = 0,
    val answered: Int = 0,
    val missed: Int = 0,
    val period: String = "",
    val error: String = "",
)
