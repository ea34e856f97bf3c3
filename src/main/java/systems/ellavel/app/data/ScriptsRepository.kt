/*
 * Runs each ApiService call for script groups and scripts on the IO dispatcher and turns any
 * thrown error into a failed response instead of rethrowing it, so callers check the response
 * rather than catch exceptions.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Репозиторій груп/скриптів. */
class ScriptsRepository(private val api: ApiService) {

    suspend fun load(): ScriptsResponse = withContext(Dispatchers.IO) {
        // On failure load returns ScriptsResponse(false) with no error text.
        runCatching { api.scriptsList() }.getOrElse { ScriptsResponse(false) }
    }

    suspend fun saveGroup(req: GroupSaveRequest): ScriptOpResponse =
        withContext(Dispatchers.IO) {
            // On failure the exception's message is kept, and the fixed text is used only when
            // that message is null.
            runCatching { api.scriptGroupSave(req) }
                .getOrElse { ScriptOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }

    suspend fun deleteGroup(id: String, mode: String): ScriptOpResponse =
        withContext(Dispatchers.IO) {
            runCatching { api.scriptGroupDelete(GroupDeleteRequest(id, mode)) }
                .getOrElse { ScriptOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }

    suspend fun saveScript(req: ScriptSaveRequest): ScriptOpResponse =
        withContext(Dispatchers.IO) {
            runCatching { api.scriptSave(req) }
                .getOrElse { ScriptOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }

    suspend fun deleteScript(id: String): ScriptOpResponse =
        withContext(Dispatchers.IO) {
            // Deleting needs only the id, wrapped in its request object.
            runCatching { api.scriptDelete(ScriptDeleteRequest(id)) }
                .getOrElse { ScriptOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }
}
