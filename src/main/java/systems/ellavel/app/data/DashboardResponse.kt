/*
 * Models the dashboard reply as one serializable data class with nested blocks.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a reply lacking any key still decodes, leaving ok false.
 */
@Serializable
data class DashboardResponse(
    val ok: Boolean = false,
    val server_time: String = "",
    val online: OnlineBlock = OnlineBlock(),
    val visits_today: CountBlock = CountBlock(),
    val leads_today: LeadsBlock = LeadsBlock(),
    val hourly: Hourly = Hourly(),
)
