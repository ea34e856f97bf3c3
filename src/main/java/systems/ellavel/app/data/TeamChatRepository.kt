/*
 * Runs team chat API calls on the IO dispatcher and turns any thrown failure into a plain result:
 * null from list, false from send and markRead, and an error message from edit.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class TeamChatRepository(private val api: ApiService) {
    suspend fun list(since: Long = 0L, peer: String = ""): TeamChatResponse? = withContext(Dispatchers.IO) {
        runCatching { api.teamChat(since, peer) }.getOrNull()
    }

    suspend fun send(text: String, to: String = ""): Boolean = withContext(Dispatchers.IO) {
        // Both keys are always sent, so a missing recipient goes out as an empty "to" string.
        runCatching { api.teamChatPost(buildJsonObject { put("text", text); put("to", to) }).ok }.getOrDefault(false)
    }

    suspend fun markRead(peer: String = ""): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            api.teamChatPost(buildJsonObject {
                put("action", "read")
                put("peer", peer)
            }).ok
        }.getOrDefault(false)
    }

    /**
     * Returns null only on success; otherwise the no-connection text if the call throws, else the
     * server's non-blank error or a fallback message.
     */
    suspend fun edit(id: String, text: String): String? = withContext(Dispatchers.IO) {
        val r = runCatching {
            api.teamChatEdit(buildJsonObject {
                put("action", "edit")
                put("id", id)
                put("text", text)
            })
        }.getOrNull() ?: return@withContext "Немає зв'язку із сервером"
        // ok alone is not enough, because edited must also be true.
        if (r.ok && r.edited) null
        else r.error.ifBlank { "Редагування недоступне — оновіть team_chat.php на сервері" }
    }
}
