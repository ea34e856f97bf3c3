/*
 * Wraps ApiService's finance endpoints in suspend functions, each running its call on the IO
 * dispatcher. Only the record listing lets exceptions reach the caller; saves, deletes and
 * category operations turn a thrown error into a failed result.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FinanceRepository(private val api: ApiService) {

    /**
     * With no runCatching, a network or parsing exception reaches the calling coroutine instead of
     * yielding an empty list.
     */
    suspend fun list(): List<FinanceRecord> = withContext(Dispatchers.IO) {
        api.financeList().records
    }

    suspend fun add(req: FinanceSaveRequest): Boolean = withContext(Dispatchers.IO) {
        // A thrown error and an ok of false both return false, so callers cannot tell them apart.
        runCatching { api.financeSave(req).ok }.getOrElse { false }
    }

    suspend fun delete(id: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { api.financeDelete(FinanceDeleteRequest(id)).ok }.getOrElse { false }
    }

    // --- Categories (Settings) ---

    suspend fun loadCategories(): FinanceSettingsResponse =
        withContext(Dispatchers.IO) {
            // Ошибка здесь не фатальна — отдаём пустой ответ
            runCatching { api.financeSettings() }
                .getOrElse { FinanceSettingsResponse(false) }
        }

    suspend fun addCategory(type: String, name: String): CategoryOpResponse =
        withContext(Dispatchers.IO) {
            // On failure the exception message becomes the response message, or the fixed text
            // when it is null; delete and rename repeat this.
            runCatching { api.financeAddCategory(CategoryAddRequest(type, name)) }
                .getOrElse { CategoryOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }

    suspend fun delCategory(type: String, name: String): CategoryOpResponse =
        withContext(Dispatchers.IO) {
            runCatching { api.financeDelCategory(CategoryDelRequest(type, name)) }
                .getOrElse { CategoryOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }

    suspend fun renameCategory(type: String, oldName: String, newName: String): CategoryOpResponse =
        withContext(Dispatchers.IO) {
            runCatching { api.financeRenameCategory(CategoryRenameRequest(type, oldName, newName)) }
                .getOrElse { CategoryOpResponse(false, message = it.message ?: "Помилка зв'язку") }
        }
}
