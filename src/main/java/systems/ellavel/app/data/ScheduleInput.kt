/*
 * Serializable record pairing a schedule id and due-date text with an amount; fields absent from
 * input decode to their defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleInput(
    val schedule_id: String = "",
    val due_date: String = "",
    val amount: Double = 0.0
)
