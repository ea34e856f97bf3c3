/*
 * Exposes a Preferences flow as a Boolean flow; every collect runs the upstream again through a
 * new SessionStoreNavSideCollector.
 */
package systems.ellavel.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionStoreNavSideFlow(private val upstream: Flow<Preferences>, private val store: SessionStore) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SessionStoreNavSideCollector(collector, store))
    }
}
