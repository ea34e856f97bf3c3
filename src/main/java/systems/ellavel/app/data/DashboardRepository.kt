/*
 * Wraps two ApiService requests, the dashboard and per-period stats, running each on
 * Dispatchers.IO whatever the caller's coroutine context.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Read-only dashboard access. */
class DashboardRepository(private val api: ApiService) {
    suspend fun load(): DashboardResponse = withContext(Dispatchers.IO) { api.dashboard() }

    /**
     * The period string is passed to the API unchanged.
     */
    suspend fun stats(period: String): StatsResponse =
        withContext(Dispatchers.IO) { api.stats(period) }
}
