/*
 * Holds one record as an immutable serializable value whose fields all have defaults, so keys
 * missing from decoded input fall back to those defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Generates the kotlinx.serialization serializer; by default each property name, underscores
 * included, is used as its key.
 */
@Serializable
data class DupCard(
    val id: String = "",
    val name: String = "",
    val norm: String = "",
    val phone: String = "",
    val phones: List<String> = emptyList(),
    val tails: List<String> = emptyList(),
    val status: String = "",
    val ai_temp: Int = -1,
    val ts: Long = 0,
    val date_added: String = "",
    val calls: Int = 0,
    val deals: Int = 0,
    val notes_n: Int = 0,
    val sub: Int = 0
)
