/*
 * Serializable usage record whose defaults let absent keys decode as empty, zero or false.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AiUsage(
    val model_label: String = "",
    val cost_uah: Double = 0.0,
    val priced: Boolean = false,
    val from_cache: Boolean = false,
)
