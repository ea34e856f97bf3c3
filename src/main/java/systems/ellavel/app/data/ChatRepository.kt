package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every call fetches or posts on the IO dispatcher, and each method asks the API afresh without
 * caching results between calls.
 */
class ChatRepository(private val api: ApiService) {

    /**
     * Unlike the other methods, API failures here propagate to the caller.
     */
    suspend fun load(): List<ChatThread> = withContext(Dispatchers.IO) {
        api.chats().chats
    }

    suspend fun unreadCount(): Int = withContext(Dispatchers.IO) {
        // Any failure returns 0, so an error looks the same as having no unread messages.
        runCatching { api.chats().chats.sumOf { it.unread } }.getOrDefault(0)
    }

    suspend fun thread(visitorId: String): ChatThread? = withContext(Dispatchers.IO) {
        // Returns null when no thread matches the visitor ID; request failures are thrown.
        api.chats().chats.firstOrNull { it.visitor_id == visitorId }
    }

    suspend fun reply(visitorId: String, text: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { api.replyChat(ChatReplyRequest(visitorId, text)).ok }.getOrDefault(false)
    }

    suspend fun markRead(visitorId: String): Boolean = withContext(Dispatchers.IO) {
        if (visitorId.isBlank()) return@withContext false
        // Success means only that the call did not throw; the response body is closed without
        // being read.
        runCatching { api.siteChatMarkRead(vid = visitorId).close() }.isSuccess
    }

    suspend fun rename(visitorId: String, name: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { api.renameChat(ChatRenameRequest(visitorId, name)).ok }.getOrDefault(false)
    }

    suspend fun setComment(visitorId: String, comment: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { api.commentChat(ChatCommentRequest(visitorId, comment)).ok }.getOrDefault(false)
    }
}
