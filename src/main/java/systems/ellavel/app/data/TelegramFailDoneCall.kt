/*
 * Sends a "fail_done" request carrying g and returns the response's ok flag. A blank g returns
 * false without any request, and any thrown exception also becomes false.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive

/** Позначає provider-failure `g` як виправлений; false при порожньому `g` чи помилці. */
internal class TelegramFailDoneCall(
    private val g: String,
    private val repository: TelegramRepository,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        if (g.isBlank()) return false
        // Network and parsing errors are caught here, so callers only ever receive a Boolean.
        return runCatching {
            repository.api.tgFails(repository.body("fail_done") { put("g", JsonPrimitive(g)) }).ok
        }.getOrDefault(false)
    }
}
