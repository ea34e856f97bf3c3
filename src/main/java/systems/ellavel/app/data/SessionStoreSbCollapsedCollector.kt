/*
 * Turns each Preferences snapshot into the Boolean stored under keySbCollapsed, passed downstream.
 */
package systems.ellavel.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SessionStoreSbCollapsedCollector(val downstream: FlowCollector<Boolean>, val store: SessionStore) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // When the key is unset, false is emitted.
        downstream.emit(preferences[store.keySbCollapsed] ?: false)
    }
}
