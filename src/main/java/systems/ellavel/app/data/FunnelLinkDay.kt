package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Per-day counts of people and started entries for one [date]. */
@Serializable
data class FunnelLinkDay(
    val date: String = "",
    val people: Int = 0,
    val started: Int = 0
)
