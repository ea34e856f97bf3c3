package systems.ellavel.app.data

import kotlinx.serialization.Serializable

// Ответ на отправку рассылки: успех, ошибки, всего охвачено, а также код и текст ошибки.
@Serializable
data class SendCampaignResponse(
    val ok: Boolean = false,
    val success: Int = 0,
    val errors: Int = 0,
    val total: Int = 0,
    val code: Int = 0,
    val error: String = "",
)
