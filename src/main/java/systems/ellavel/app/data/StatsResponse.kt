/*
 * Holds a serializable stats reply whose fields all have defaults, so absent keys decode to zero,
 * empty or "today", and derives a whole-number conversion percentage from the visit and lead
 * totals.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Conversion truncates toward zero, so 3 leads over 7 visits gives 300 / 7 = 42, and zero visits
 * gives 0 instead of dividing by zero.
 */
@Serializable
data class StatsResponse(
    val ok: Boolean = false,
    val period: String = "today",
    val period_label: String = "",
    val visits_total: Int = 0,
    val leads_total: Int = 0,
    val online_total: Int = 0,
    val crm_in_work: Int = 0,
    val visits_by_src: Map<String, Int> = emptyMap(),
    val leads_by_src: Map<String, Int> = emptyMap(),
    val series: Series = Series(),
    val recent_leads: List<Lead> = emptyList(),
) {
    /** конверсія заїзд → контакт, %. */
    val conversion: Int
        get() = if (visits_total > 0) (leads_total * 100 / visits_total) else 0
}
