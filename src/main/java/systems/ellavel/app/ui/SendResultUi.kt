package systems.ellavel.app.ui

// Результат відправки для Compose-стану.
data class SendResultUi(
    val ok: Boolean,
    val total: Int,
    val success: Int,
    val errors: Int,
    val code: Int,
    val historyOk: Boolean,
    val error: String,
)
