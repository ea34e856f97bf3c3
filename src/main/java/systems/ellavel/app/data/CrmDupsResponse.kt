/*
 * Holds a serializable response whose fields all have defaults, so keys absent from the input
 * decode to false, zero or empty values.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrmDupsResponse(
    val ok: Boolean = false,
    val groups: List<DupGroup> = emptyList(),
    val total: Int = 0,
    val sure: Int = 0,
    val scanned: Int = 0,
    val capped: Int = 0,
    val error: String = "",
)
