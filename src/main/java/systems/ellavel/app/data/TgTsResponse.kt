/*
 * Serializable reply with a success flag, error text, last_ts, unread and alive values; absent
 * fields take their declared defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TgTsResponse(
    val ok: Boolean = false,
    val error: String = "",
    val last_ts: Long = 0,
    val unread: Int = 0,
    val alive: Int = 0,
)
