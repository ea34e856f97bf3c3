/*
 * Wraps the app's Preferences DataStore with typed getters and setters for the session cookie,
 * server base url, UI toggles and update-check state. The suspend getters read one snapshot via
 * first(), while the Flow properties emit again on each change to the store. Each setter is its
 * own edit transaction. Unset keys fall back to fixed defaults, except the cookie and the cached
 * update json, which come back null.
 */
package systems.ellavel.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * persists the session cookie + chosen base url, plus UI and update-check preferences.
 * note: stored as plain DataStore.
 */
class SessionStore(private val context: Context) {
    /**
     * internal keys can be read or edited by other code in the same module, while the private ones
     * are reached only through this class's methods.
     */
    internal val keyCookie = stringPreferencesKey("session_cookie")
    internal val keyBaseUrl = stringPreferencesKey("base_url")
    private val keyNotif = booleanPreferencesKey("notif_enabled")
    internal val keyNavSide = booleanPreferencesKey("nav_side")
    internal val keyTheme = stringPreferencesKey("theme_mode")       // "dark" | "light"
    /**
     * defaults to true, matching navSide(), so both report the same value before anything is
     * saved.
     */
    val navSideFlow: Flow<Boolean> = context.dataStore.data.map { it[keyNavSide] ?: true }
    internal val keySbCollapsed = booleanPreferencesKey("sb_collapsed")
    val sbCollapsedFlow: Flow<Boolean> = context.dataStore.data.map { it[keySbCollapsed] ?: false }
    /**
     * returns the raw stored string, unlike themeMode(), which accepts only "light".
     */
    val themeModeFlow: Flow<String> = context.dataStore.data.map { it[keyTheme] ?: "dark" }
    // update-check timestamp + cached answer + скип-версия
    private val keyUpdCheckedAt = longPreferencesKey("upd_checked_at")
    private val keyUpdSkipped = intPreferencesKey("upd_skipped_code")
    private val keyUpdLast = stringPreferencesKey("upd_last_json")
    val baseUrlFlow: Flow<String> = context.dataStore.data.map { it[keyBaseUrl] ?: DEFAULT_BASE_URL }
    // feed-source preference; empty when unset
    private val keyFeedSource = stringPreferencesKey("crm_feed_source")

    /**
     * notifications count as enabled until the user turns them off.
     */
    suspend fun notifEnabled(): Boolean = context.dataStore.data.first()[keyNotif] ?: true
    suspend fun setNotifEnabled(v: Boolean) { context.dataStore.edit { it[keyNotif] = v } }
    suspend fun navSide(): Boolean = context.dataStore.data.first()[keyNavSide] ?: true
    suspend fun setNavSide(v: Boolean) { context.dataStore.edit { it[keyNavSide] = v } }
    suspend fun setSbCollapsed(v: Boolean) { context.dataStore.edit { it[keySbCollapsed] = v } }
    /**
     * any stored value other than "light" maps to "dark", so a stored "system" yields "dark" here
     * but "system" from themeModeFlow.
     */
    suspend fun themeMode(): String = context.dataStore.data.first()[keyTheme]?.takeIf { it == "light" } ?: "dark"
    suspend fun setThemeMode(v: String) { context.dataStore.edit { it[keyTheme] = v } }
    // update cache/state (last — json ответа бекенда, skipped — код версии скипнутый)
    suspend fun updateCheckedAt(): Long = context.dataStore.data.first()[keyUpdCheckedAt] ?: 0L
    /**
     * updateCheckedAt() returns 0L until this is first called, so an unset time reads as the
     * epoch.
     */
    suspend fun setUpdateCheckedAt(v: Long) { context.dataStore.edit { it[keyUpdCheckedAt] = v } }
    suspend fun updateLastJson(): String? = context.dataStore.data.first()[keyUpdLast]
    suspend fun setUpdateLastJson(v: String) { context.dataStore.edit { it[keyUpdLast] = v } }
    /**
     * 0 means no version code has been skipped yet.
     */
    suspend fun updateSkippedCode(): Int = context.dataStore.data.first()[keyUpdSkipped] ?: 0
    suspend fun setUpdateSkippedCode(v: Int) { context.dataStore.edit { it[keyUpdSkipped] = v } }

    suspend fun cookie(): String? = context.dataStore.data.first()[keyCookie]
    /**
     * passing null removes the key, so cookie() returns null again rather than an empty string.
     */
    suspend fun setCookie(value: String?) { context.dataStore.edit { if (value == null) it.remove(keyCookie) else it[keyCookie] = value } }
    suspend fun baseUrl(): String = context.dataStore.data.first()[keyBaseUrl] ?: DEFAULT_BASE_URL
    suspend fun setBaseUrl(value: String) { context.dataStore.edit { it[keyBaseUrl] = value } }
    suspend fun feedSource(): String = context.dataStore.data.first()[keyFeedSource] ?: ""
    suspend fun setFeedSource(v: String) { context.dataStore.edit { it[keyFeedSource] = v } }
    /**
     * only the cookie is dropped; the base url, UI preferences and update state stay.
     */
    suspend fun clear() = setCookie(null)

    /**
     * used by baseUrlFlow and baseUrl() whenever no url has been saved.
     */
    companion object { const val DEFAULT_BASE_URL = "https://backend.example/" }
}
