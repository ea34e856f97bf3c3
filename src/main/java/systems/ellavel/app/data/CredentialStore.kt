package systems.ellavel.app.data

import android.content.Context

/**
 * The login and password of the last good sign-in, kept for [ReauthInterceptor]'s silent
 * re-login. Reads are synchronous because the interceptor calls them on its own thread.
 */
class CredentialStore(context: Context) {
    private val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    fun login(): String? = prefs.getString("login", null)
    fun password(): String? = prefs.getString("password", null)
    fun saveLogin(login: String) { prefs.edit().putString("login", login).commit() }
    fun savePassword(password: String) { prefs.edit().putString("password", password).commit() }
    fun clear() { prefs.edit().clear().commit() }
}
