/*
 * Holds one funnel link with its stats and per-day and per-app breakdowns, as a serializable value
 * in which every field has a default.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Property names serve directly as serialized keys, and the defaults let decoding succeed when a
 * key is absent.
 */
@Serializable
data class FunnelLink(
    val code: String = "",
    val title: String = "",
    val place: String? = null,
    val note: String? = null,
    val target: String? = null,
    val url: String = "",
    val to_telegram: Boolean = false,
    val active: Boolean = false,
    val created_at: String? = null,
    val stats: FunnelLinkStats? = null,
    val by_day: List<FunnelLinkDay> = emptyList(),
    val by_app: List<FunnelLinkApp> = emptyList()
)
