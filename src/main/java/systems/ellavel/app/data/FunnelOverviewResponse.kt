/*
 * Holds a decoded funnel overview reply: KPIs, one page of campaigns with its total, limit and
 * offset, events, and error details.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent, and ok reads false
 * unless the reply sends it.
 */
@Serializable
data class FunnelOverviewResponse(
    val ok: Boolean = false,
    val action: String = "",
    val kpi: FunnelKpi? = null,
    val kpi_list: List<FunnelKpiItem> = emptyList(),
    val campaigns: List<FunnelCampaign> = emptyList(),
    val campaigns_total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
    val events: List<FunnelOverviewEvent> = emptyList(),
    val error: String? = null,
    val code: String? = null,
)
