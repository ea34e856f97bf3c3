/*
 * Holds a decoded reply carrying funnel links, paging counts and an optional error and code.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization can decode a reply that omits any key.
 */
@Serializable
data class FunnelLinksResponse(
    val ok: Boolean = false,
    val action: String = "",
    val links: List<FunnelLink> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
    val days: Int = 0,
    val chart_days: Int = 0,
    val error: String? = null,
    val code: String? = null,
)
