/*
 * Serializable read result whose missing fields decode as false, empty text and zero.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TgReadResponse(val ok: Boolean = false, val error: String = "", val unread: Int = 0)
