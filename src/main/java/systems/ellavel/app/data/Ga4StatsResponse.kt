package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * GA4 istatistik yaniti. Tum alanlar opsiyonel, eksik gelenler varsayilan
 * degerlerini alir.
 *
 * `conv_metric` alani, verinin hangi conversion metrigiyle cekildiginin
 * adini tasir (varsayilan "keyEvents").
 */
@Serializable
data class Ga4StatsResponse(
    val ok: Boolean = false,
    val cached: Boolean = false,
    val days: Int = 7,
    val conv_metric: String = "keyEvents",
    val channels: List<Ga4Channel> = emptyList(),
    val sources: List<Ga4Source> = emptyList(),
    val error: String? = null
)
