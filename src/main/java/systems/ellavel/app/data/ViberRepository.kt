package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Viber threads backed by the API. */
class ViberRepository(private val api: ApiService) {

    suspend fun list(): List<ViberThread> = withContext(Dispatchers.IO) {
        // Newest first.
        api.viberList().records.sortedByDescending { it.last_ts }
    }

    /** Exact phone match; else last-9-digit tail match. */
    suspend fun thread(phone: String): ViberThread? = withContext(Dispatchers.IO) {
        val records = api.viberList().records
        // An empty tail is skipped so it cannot match threads whose tail is also empty.
        records.find { it.phone == phone }
            ?: phoneTail9(phone).takeIf { it.isNotEmpty() }
                ?.let { tail -> records.find { phoneTail9(it.phone) == tail } }
    }

    suspend fun reply(phone: String, text: String): Boolean = withContext(Dispatchers.IO) {
        // Any exception is reported as false.
        runCatching { api.viberReply(ViberReplyRequest(phone, text)).ok }.getOrDefault(false)
    }

    suspend fun setArchived(phone: String, archived: Boolean): Boolean = withContext(Dispatchers.IO) {
        if (phone.isBlank()) return@withContext false
        runCatching { api.viberMeta(ViberMetaRequest(phone, archived)).ok }.getOrDefault(false)
    }

    suspend fun ts(): ViberTsResponse = withContext(Dispatchers.IO) { api.viberTs() }

    /** Marks the thread as read on the server. */
    suspend fun markRead(phone: String): Boolean = withContext(Dispatchers.IO) {
        if (phone.isBlank()) return@withContext false
        runCatching {
            // Success means only that the call did not throw; the returned value is closed unread.
            api.viberMarkRead(phone).close()
            true
        }.getOrDefault(false)
    }

    /** Unread count from the ts endpoint, falling back to summing the thread list. */
    suspend fun unreadCount(): Int = withContext(Dispatchers.IO) {
        // If both calls fail, 0 is returned rather than an error.
        runCatching { api.viberTs().unread }.getOrElse {
            runCatching { api.viberList().records.sumOf { it.unread } }.getOrDefault(0)
        }
    }
}
