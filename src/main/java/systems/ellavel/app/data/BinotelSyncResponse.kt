package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Odgovor sinkronizacije s brojem ukupnih, odgovorenih i propuštenih poziva.
 */
@Serializable
data class BinotelSyncResponse(
    val ok: Boolean = false,
    val total: Int = 0,
    val answered: Int = 0,
    val missed: Int = 0,
    val period: String = "",
    val error: String = "",
)
