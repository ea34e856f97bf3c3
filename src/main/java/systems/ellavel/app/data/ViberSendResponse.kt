package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Null human and error mean the server gave no text.
 */
@Serializable
data class ViberSendResponse(
    val ok: Boolean = false,
    val human: String? = null,
    val error: String? = null,
)
