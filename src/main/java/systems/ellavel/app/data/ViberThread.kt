package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class ViberThread(
    val phone: String = "",
    val client_name: String = "",
    val last_ts: Long = 0L,
    val unread: Int = 0,
    val archived: Boolean = false,
    val crm_client_id: String = "",
    val messages: List<ChatMsg> = emptyList(),
)
