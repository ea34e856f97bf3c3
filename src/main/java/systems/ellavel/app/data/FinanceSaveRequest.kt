/*
 * Serializable payload for saving one finance entry; category, description and mgr_visible fall
 * back to their defaults when omitted.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FinanceSaveRequest(
    val type: String,
    val amount: Double,
    val category: String = "Інше",
    val description: String = "",
    val mgr_visible: Boolean = true,
)
