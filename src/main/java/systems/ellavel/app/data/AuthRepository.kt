/*
 * Wraps login, session checks, logout, password change and web-login token requests in suspend
 * calls that run on the IO dispatcher. Login posts a form through the raw HTTP client, then
 * confirms the session with the API's dashboard call. The login and password are saved to the
 * credential store only after that confirmation succeeds. Network failures become false, null or a
 * failed UserOpResponse instead of exceptions.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class AuthRepository(
    private val client: OkHttpClient,
    private val api: ApiService,
    private val store: SessionStore,
    private val creds: CredentialStore,
) {
    /** POST stat.php, затем проверка dashboard: ok → true, иначе (или при ошибке) → false. */
    suspend fun login(login: String, password: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val body = FormBody.Builder()
                .add("login", login)
                .add("pwd", password)
                .build()
            // The response body is ignored, so the post alone never decides success; only the
            // dashboard result that follows does.
            client.newCall(
                Request.Builder().url(store.baseUrl() + "stat.php").post(body).build()
            ).execute().use { /* тело ответа не читаем */ }
            api.dashboard().ok.also { ok ->
                // Логин удался → запоминаем учётку.
                if (ok) { creds.saveLogin(login); creds.savePassword(password) }
            }
        } catch (e: Exception) { false }
    }

    suspend fun me(): MeResponse? = withContext(Dispatchers.IO) {
        // A thrown error and a response whose ok is false both give null.
        kotlin.runCatching { api.me() }.getOrNull()?.takeIf { it.ok }
    }

    /** Проверка сессии: если cookie есть — пробуем реальный запрос. */
    suspend fun isLoggedIn(): Boolean = withContext(Dispatchers.IO) {
        // Without a stored cookie, no network request is made.
        if (store.cookie() == null) return@withContext false
        try { api.dashboard().ok } catch (e: Exception) { false }
    }

    /**
     * Clears both the session and the saved login and password.
     */
    suspend fun logout() { store.clear(); creds.clear() }

    /** Смена СВОЕГО пароля (src=app).
     *  При успехе — обновляем сохранённый пароль. */
    suspend fun changePassword(oldPassword: String, newPassword: String): UserOpResponse =
        withContext(Dispatchers.IO) {
            try {
                val q = mutableMapOf(
                    "old" to JsonPrimitive(oldPassword),
                    "new" to JsonPrimitive(newPassword),
                    "src" to JsonPrimitive("app")
                )
                // The saved password is replaced only when the server reports ok, so a failed
                // change keeps the stored one.
                api.passwordSelf(buildJsonObject { q.forEach { (k, v) -> put(k, v) } }).also { r ->
                    if (r.ok) creds.savePassword(newPassword)
                }
            } catch (e: Exception) { UserOpResponse(false, "Мережа: ${e.message ?: "помилка"}") }
        }

    /** Запрос токена для входа в веб-кабинет. */
    suspend fun webLoginUrl(): UserOpResponse = withContext(Dispatchers.IO) {
        try {
            api.webLoginToken(buildJsonObject { })
        } catch (e: Exception) { UserOpResponse(false, "Мережа: ${e.message ?: "помилка"}") }
    }
}
