package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the channel funnel (`journey`, `overview`, `steps`, `links`).
 *
 * Fail-soft: a network or parse error returns `ok=false` + `error` instead
 * of throwing, so callers need no try/catch around each call.
 */
class FunnelReadRepository(private val api: ApiService) {

    /**
     * Runs on Dispatchers.IO, so callers may invoke it from the main thread; limit and offset page
     * through the phone's events.
     */
    suspend fun journey(
        phone: String,
        limit: Int = 200,
        offset: Int = 0,
    ): FunnelJourneyResponse = withContext(Dispatchers.IO) {
        // Every Throwable from the call or its parsing is turned into a response, so callers get a
        // value here and never need their own try/catch.
        try {
            api.funnelJourney(phone = phone, limit = limit, offset = offset)
        } catch (e: Throwable) {
            FunnelJourneyResponse(ok = false, error = e.funnelMessage())
        }
    }

    suspend fun overview(
        limit: Int = 50,
        offset: Int = 0,
        events: Int = 15,
    ): FunnelOverviewResponse = withContext(Dispatchers.IO) {
        try {
            api.funnelOverview(limit = limit, offset = offset, events = events)
        } catch (e: Throwable) {
            FunnelOverviewResponse(ok = false, error = e.funnelMessage())
        }
    }

    suspend fun steps(campaignId: String): FunnelStepsResponse =
        withContext(Dispatchers.IO) {
            try {
                api.funnelSteps(campaignId = campaignId)
            } catch (e: Throwable) {
                FunnelStepsResponse(ok = false, error = e.funnelMessage())
            }
        }

    // ── Conversion invite links ────────
    // `links` and `link` share the same `funnelLinks` endpoint; `link` always
    // reads one `code` with its stats. `days` sets the stats window,
    // `chartDays` the range of the daily breakdown. On error it returns
    // `ok=false` + `error`, like the other reads.

    suspend fun links(
        withStats: Boolean = true,
        days: Int = 90,
        chartDays: Int = 14,
    ): FunnelLinksResponse = withContext(Dispatchers.IO) {
        try {
            // The API takes the stats flag as an integer, so true is sent as 1 and false as 0.
            api.funnelLinks(
                stats = if (withStats) 1 else 0,
                days = days,
                chartDays = chartDays,
            )
        } catch (e: Throwable) {
            // Failures take the same ok=false plus error shape as the other reads.
            FunnelLinksResponse(ok = false, error = e.funnelMessage())
        }
    }

    suspend fun link(code: String, days: Int = 90, chartDays: Int = 14): FunnelLinksResponse =
        withContext(Dispatchers.IO) {
            try {
                // Always sends stats=1, so a single-code read includes stats even when the
                // list is fetched without them.
                api.funnelLinks(code = code, stats = 1, days = days, chartDays = chartDays)
            } catch (e: Throwable) {
                FunnelLinksResponse(ok = false, error = e.funnelMessage())
            }
        }

}
