package systems.ellavel.app.data

import kotlinx.serialization.Serializable

// SendHistoryRequest — запись результата рассылки в историю.
@Serializable
data class SendHistoryRequest(
    val type: String,
    val total: Int,
    val success: Int,
    val errors: Int,
    val text: String,
)
