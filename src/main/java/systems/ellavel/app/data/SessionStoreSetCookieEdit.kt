/*
 * Suspend transform of MutablePreferences that stores value under keyCookie, or removes that key
 * entirely when value is null.
 */
package systems.ellavel.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SessionStoreSetCookieEdit(val store: SessionStore, val value: String?) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(prefs: MutablePreferences) {
        if (value == null) prefs.remove(store.keyCookie) else prefs[store.keyCookie] = value
    }
}
