package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Counts of a funnel journey's events and participants. */
@Serializable
data class FunnelJourneyCounts(
    val events: Int = 0,
    val participants: Int = 0,
)
