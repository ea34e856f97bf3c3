/*
 * Sends one message down the endpoint picked by the channel code and returns a pair: an error text
 * for the user, or a non-blocking warning. "tg" and "bot" share one JSON send, "viber" has its own
 * request, and every other code goes to the site chat reply. Any thrown exception becomes the
 * error through the repository's text.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Надіслати повідомлення в канал діалогу. Повертає (помилка, warn). */
internal class WorkSendCall(
    private val ch: String,
    private val repository: WorkRepository,
    private val key: String,
    private val text: String,
    private val phone: String
) : suspend (CoroutineScope) -> Pair<String?, String?> {

    override suspend fun invoke(scope: CoroutineScope): Pair<String?, String?> {
        val api = repository.api
        return try {
            when (ch) {
                "tg", "bot" -> {
                    val body = buildJsonObject {
                        put("action", "send")
                        put("key", key)
                        put("text", text)
                        // With a blank key, the phone is the only recipient detail in the body.
                        if (key.isBlank()) put("phone", phone)
                    }
                    val r = api.tgSendLong(body)
                    if (!r.ok) {
                        val msg = if (r.error.isNotBlank()) r.error else "Не вдалося надіслати"
                        val hint = if (r.no_tg == 1) " Спробуйте «🤖 Запросити в бот» через Viber." else ""
                        msg + hint to null
                    } else {
                        // A queued send still counts as success, so the first value is null; the
                        // server warning, or a default notice if it is blank, comes back as the
                        // second value.
                        null to (if (r.queued == 1) (r.warn.ifBlank { "У черзі — піде за кілька секунд" }) else null)
                    }
                }
                "viber" -> {
                    val r = api.viberSend(ViberReplyRequest(key.ifBlank { phone }, text))
                    if (r.ok) null to null else {
                        // Uses the human text first, then the raw error, skipping null or blank
                        // values.
                        val msg = r.human?.takeIf { it.isNotBlank() }
                            ?: r.error?.takeIf { it.isNotBlank() }
                            ?: "Viber не прийняв повідомлення"
                        msg to null
                    }
                }
                else -> {
                    val r = api.replyChat(ChatReplyRequest(key, text))
                    if (r.ok) null to null else "Не вдалося надіслати в чат сайту" to null
                }
            }
        } catch (e: Throwable) {
            repository.errText(e) to null
        }
    }
}
