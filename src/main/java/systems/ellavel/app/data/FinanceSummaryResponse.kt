package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class FinanceSummaryResponse(
    val ok: Boolean = false,
    val error: String = "",
    /** The month's deals: their count, sum and what is left to pay. */
    val deals: Int = 0,
    val amount: Double = 0.0,
    val remaining: Double = 0.0,
    /** Payments received in the month, whichever deal they belong to. */
    val paid: Double = 0.0,
)
