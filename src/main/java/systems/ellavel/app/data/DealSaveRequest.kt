/*
 * Serializable payload holding one deal's client, amount, schedule and manager fields, plus an
 * action that defaults to save.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any key.
 */
@Serializable
data class DealSaveRequest(
    val id: String = "",
    val client_name: String = "",
    val phone: String = "",
    val source: String = "",
    val crm_id: String = "",
    val title: String = "",
    val amount: Double = 0.0,
    val gross_profit: Double = 0.0,
    val responsible: String = "",
    val comment: String = "",
    val schedule: List<ScheduleInput> = emptyList(),
    val mgr_visible: Boolean = true,
    val mgr_pct: Double = 0.0,
    val action: String = "save"
)
