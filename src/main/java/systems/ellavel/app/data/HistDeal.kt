package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class HistDeal(
    val id: String = "",
    val title: String = "",
    val amount: Double = 0.0,
    val paid: Double = 0.0,
    val status: String = "",
    val ts: Long = 0L,
)
