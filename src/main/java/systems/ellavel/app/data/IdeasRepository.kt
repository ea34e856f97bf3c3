package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Ideas: list, save and actions (status, vote, delete) through ideas_save.php. */
class IdeasRepository(private val api: ApiService) {
    /** A network error is thrown to the caller. */
    suspend fun list(): List<Idea> = withContext(Dispatchers.IO) { api.ideasList().records }

    suspend fun save(req: IdeaSaveRequest): Boolean = withContext(Dispatchers.IO) {
        // Any thrown failure, network or decoding, reads as false, like a server refusal.
        runCatching { api.ideaSave(req).ok }.getOrDefault(false)
    }

    suspend fun action(action: String, id: String, status: String = ""): Boolean = withContext(Dispatchers.IO) {
        // As with save, any thrown failure collapses to false.
        runCatching { api.ideaAction(IdeaActionRequest(action, id, status)).ok }.getOrDefault(false)
    }
}
