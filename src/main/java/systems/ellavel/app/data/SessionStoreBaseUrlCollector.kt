/*
 * Turns each Preferences snapshot into the base URL string sent downstream.
 */
package systems.ellavel.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SessionStoreBaseUrlCollector(val downstream: FlowCollector<String>, val store: SessionStore) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // An unset key emits the built-in default URL instead.
        downstream.emit(preferences[store.keyBaseUrl] ?: "https://service.example/")
    }
}
