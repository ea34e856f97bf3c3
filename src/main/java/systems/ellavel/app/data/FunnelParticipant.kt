package systems.ellavel.app.data

import kotlinx.serialization.Serializable

// A participant's position in a sales funnel campaign; every field is optional on the wire.
@Serializable
data class FunnelParticipant(
    val token: String = "",
    val campaign_id: String = "",
    val stage: String = "",
    val enrolled_at: String? = null,
    val last_event_at: String? = null,
)
