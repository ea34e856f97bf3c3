/*
 * Holds one visit's date, time, tracking tags, device, page, phone and time on site as a
 * serializable value.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks any key still succeeds.
 */
@Serializable
data class VisitRecord(
    val date: String = "",
    val time: String = "",
    val ts: Long = 0L,
    val utm_source: String = "",
    val utm_medium: String = "",
    val utm_campaign: String = "",
    val src_key: String = "",
    val device: String = "",
    val page: String = "",
    val phone: String = "",
    val time_on_site: Int = 0,
    val sent_date: String = ""
)
