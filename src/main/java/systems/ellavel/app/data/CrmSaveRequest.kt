package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * A blank id creates a card; otherwise the card with that id is saved.
 */
@Serializable
data class CrmSaveRequest(
    val id: String = "",
    val name: String = "",
    val phone: String = "",
    val service: String = "",
    val price: Double = 0.0,
    val prepaid: Double = 0.0,
    val status: String = "new",
    val pay: String = "",
    val temp: String = "",
    val source: String = "other",
    val notes: String = "",
    val next_call: String = "",
    val mgr_visible: Boolean = true,
    val sub_active: Boolean = false,
    val sub_amount: Double = 0.0,
    val sub_day: Int = 1,
    val sub_period: Int = 1,
    val sub_notify: Boolean = false,
    val sub_channel: String = "viber",
    val sub_send_now: Boolean = false,
    val action: String = "save",
)
