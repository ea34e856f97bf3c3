package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class DealScheduleItem(
    val schedule_id: String = "",
    val due_date: String = "",
    val amount: Double = 0.0,
    val status: String = "",
)
