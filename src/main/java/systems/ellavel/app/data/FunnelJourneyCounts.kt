package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Contagens de eventos e participantes de uma jornada do funil. */
@Serializable
data class FunnelJourneyCounts(
    val events: Int = 0,
    val participants: Int = 0,
)
