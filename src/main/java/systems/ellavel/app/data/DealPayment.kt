package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class DealPayment(
    val id: String = "",
    val amount: Double = 0.0,
    val date: String = "",
    val note: String = "",
    val ts: Long = 0L,
)
