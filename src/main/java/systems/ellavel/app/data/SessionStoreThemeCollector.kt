package systems.ellavel.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream only ever receives "light" or "dark", including when nothing is stored.
 */
internal class SessionStoreThemeCollector(val downstream: FlowCollector<String>, val store: SessionStore) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // Only "light" is kept; any other stored value falls back to "dark".
        downstream.emit(preferences[store.keyTheme]?.takeIf { it == "light" } ?: "dark")
    }
}
