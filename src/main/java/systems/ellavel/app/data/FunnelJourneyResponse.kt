/*
 * Holds one decoded funnel journey reply: a found flag, an optional contact, participant and event
 * lists, counts, paging fields, and optional error and code strings.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization fills in any key missing from the JSON
 * instead of failing; limit, offset and has_more describe the returned page of events.
 */
@Serializable
data class FunnelJourneyResponse(
    val ok: Boolean = false,
    val action: String = "",
    val phone: String = "",
    val found: Boolean = false,
    val contact: FunnelContact? = null,
    val participants: List<FunnelParticipant> = emptyList(),
    val events: List<FunnelJourneyEvent> = emptyList(),
    val counts: FunnelJourneyCounts? = null,
    val limit: Int = 0,
    val offset: Int = 0,
    val has_more: Boolean = false,
    val error: String? = null,
    val code: String? = null,
)
