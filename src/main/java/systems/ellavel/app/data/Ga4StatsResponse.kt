package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * GA4 statistics response. Every field is optional; missing ones take their
 * default values.
 *
 * The `conv_metric` field carries the name of the conversion metric the
 * data was fetched with (default "keyEvents").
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
