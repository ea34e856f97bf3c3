/*
 * Posts a "read" body with the dialog key and an optional timestamp, then returns the server's
 * TgReadResponse. A blank key or a thrown error yields ok = false with a message.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive

/** Ставить read-cursor діалогу `key` на `ts` (ts передається лише якщо > 0). */
internal class TelegramMarkReadCall(
    private val key: String,
    private val repository: TelegramRepository,
    private val ts: Long,
) : suspend (CoroutineScope) -> TgReadResponse {
    override suspend fun invoke(scope: CoroutineScope): TgReadResponse {
        if (key.isBlank()) return TgReadResponse(ok = false, error = "Не вказано діалог")
        return runCatching {
            repository.api.tgRead(repository.body("read") {
                put("key", JsonPrimitive(key))
                // A ts of zero or below omits the field, e.g. ts = 0 sends only key.
                if (ts > 0) put("ts", JsonPrimitive(ts))
            })
        }.getOrElse { TgReadResponse(ok = false, error = it.apiMessage()) }
    }
}
