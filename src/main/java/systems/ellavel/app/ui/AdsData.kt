package systems.ellavel.app.ui

import systems.ellavel.app.data.AdsStatsResponse
import systems.ellavel.app.data.Ga4StatsResponse

/** Зведені дані вкладки «Реклама»: GA4 + статистика. */
data class AdsData(
    val ga4: Ga4StatsResponse,
    val stats: AdsStatsResponse,
)
