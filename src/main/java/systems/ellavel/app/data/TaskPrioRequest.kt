/*
 * Serializable payload pairing a task id with a priority number.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization omits the default action unless encodeDefaults is enabled.
 */
@Serializable
data class TaskPrioRequest(
    val id: String,
    val prio: Int,
    val action: String = "prio"
)
