/*
 * Posts a "thread" body with the dialog key and returns the server's TgThreadResponse. A blank key
 * fails without a network call, and a thrown error becomes ok = false with its apiMessage text.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive

/** Завантажує контекст діалогу `key`. */
internal class TelegramThreadCall(
    private val key: String,
    private val repository: TelegramRepository,
) : suspend (CoroutineScope) -> TgThreadResponse {
    override suspend fun invoke(scope: CoroutineScope): TgThreadResponse {
        if (key.isBlank()) return TgThreadResponse(ok = false, error = "Не вказано діалог")
        return runCatching { repository.api.tgThread(repository.body("thread") { put("key", JsonPrimitive(key)) }) }
            .getOrElse { TgThreadResponse(ok = false, error = it.apiMessage()) }
    }
}
