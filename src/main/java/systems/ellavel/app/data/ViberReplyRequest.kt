package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * No defaults; WorkSendCall puts the key, or the phone, in phone.
 */
@Serializable
data class ViberReplyRequest(
    val phone: String,
    val text: String,
)
