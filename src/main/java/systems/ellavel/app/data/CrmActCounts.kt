package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class CrmActCounts(
    val open: Int = 0,
    val calls: Int = 0,
    val msgs: Int = 0,
    val rem_new: Int = 0,
    val rem_done: Int = 0,
    val moves: Int = 0,
    val leads: Int = 0,
)
