package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes. no_tg = 1: the client has no Telegram.
 */
@Serializable
data class TgSendResponse(
    val ok: Boolean = false,
    val error: String = "",
    val delivered: Boolean = false,
    val via: String = "",
    val warn: String = "",
    val queued: Int = 0,
    val no_tg: Int = 0,
) {
    /**
     * Only exactly 1 counts; 0, 2 or any other value gives false.
     */
    fun isNoTelegram(): Boolean = no_tg == 1
}
