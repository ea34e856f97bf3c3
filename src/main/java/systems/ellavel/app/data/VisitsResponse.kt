/*
 * Decoded visits reply; each field has a default, so missing keys still parse.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class VisitsResponse(
    val ok: Boolean = false,
    val title: String = "",
    val records: List<VisitRecord> = emptyList()
)
