/*
 * Exposes a Preferences flow as a theme-name flow; each collect re-runs upstream through a new
 * SessionStoreThemeCollector, which yields only light or dark.
 */
package systems.ellavel.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionStoreThemeFlow(private val upstream: Flow<Preferences>, private val store: SessionStore) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SessionStoreThemeCollector(collector, store))
    }
}
