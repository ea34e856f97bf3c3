package systems.ellavel.app.data

import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Silent re-authentication on 403.
 *
 * When a call (other than stat.php itself) answers 403 and the saved credentials
 * include a password, this interceptor logs in again by POSTing `login` + `pwd` to
 * stat.php and then retries the call once. Responses classified as rights denials
 * (see [isRightsDenial]) are passed through without a re-login. If the retried call
 * still answers 403 and it is no rights denial, the saved credentials and the session cookie are cleared.
 */
class ReauthInterceptor(
    private val store: SessionStore,
    private val creds: CredentialStore,
    private val loginClient: OkHttpClient,
    private val baseUrl: String,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val response = chain.proceed(req)
        // Only 403s are handled. stat.php is excluded so a failing login request never triggers
        // another login.
        if (response.code != 403 || req.url.encodedPath.endsWith("stat.php")) return response

        // A rights denial can't be fixed by logging in again.
        if (isRightsDenial(response, req)) return response

        val password = creds.password()
        // Without a saved password no re-login is attempted; an empty password counts as missing.
        if (password.isNullOrEmpty()) return response

        // The first response is closed before the chain is proceeded again, so its connection is
        // released.
        response.close()
        if (!relogin(password)) {
            // The original response is already closed, so hand back a fresh attempt.
            return chain.proceed(req)
        }

        val retry = chain.proceed(req)
        if (retry.code == 403 && !isRightsDenial(retry, req)) {
            // Still denied after a successful login: drop the saved credentials and the cookie.
            creds.clear()
            // setCookie suspends, so runBlocking runs it on the interceptor's thread; a failure is
            // ignored and the retry is still returned.
            runCatching { runBlocking { store.setCookie(null) } }
        }
        return retry
    }

    /**
     * True when this 403 should be treated as a rights denial rather than a session failure:
     *
     *  - tg_media.php is always treated as a rights denial.
     *  - An unreadable, empty or blank body is not a rights denial (re-login path).
     *  - Otherwise it is a rights denial unless the body contains an `"auth"` key.
     */
    private fun isRightsDenial(resp: Response, req: Request): Boolean {
        if (req.url.encodedPath.endsWith("tg_media.php")) return true
        // Peek at the start of the body without consuming it.
        val body = runCatching { resp.peekBody(512).string() }.getOrNull()
        if (body.isNullOrBlank()) return false
        // Only the first 512 bytes are checked, so an "auth" key beyond them counts as a rights
        // denial.
        return !body.contains("\"auth\"")
    }

    private fun relogin(password: String): Boolean = try {
        val form = FormBody.Builder()
            .add("login", creds.login().orEmpty())
            .add("pwd", password)
            .build()
        val login = Request.Builder()
            .url(baseUrl + "stat.php")
            .post(form)
            .build()
        loginClient.newCall(login).execute().use { resp ->
            // Any 2xx answer counts as a successful login.
            resp.isSuccessful
        }
    } catch (_: Exception) {
        false
    }
}
