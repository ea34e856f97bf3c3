/*
 * Fetches ads and GA4 statistics for a day count on the IO dispatcher; neither call ever throws.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdsRepository(private val api: ApiService) {
    suspend fun stats(days: Int): AdsStatsResponse = withContext(Dispatchers.IO) {
        // Any Throwable becomes a response built with false and a fixed error text.
        try { api.adsStats(days) }
        catch (_: Throwable) { AdsStatsResponse(false, error = "Помилка зв'язку") }
    }

    suspend fun ga4(days: Int): Ga4StatsResponse = withContext(Dispatchers.IO) {
        try { api.ga4Stats(days) }
        catch (_: Throwable) { Ga4StatsResponse(false, error = "Помилка зв'язку") }
    }
}
