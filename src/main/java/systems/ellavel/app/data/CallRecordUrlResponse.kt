/*
 * Decoded reply with a success flag and a call record URL.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when either field is absent.
 */
@Serializable
data class CallRecordUrlResponse(
    val ok: Boolean = false,
    val url: String = "",
)
