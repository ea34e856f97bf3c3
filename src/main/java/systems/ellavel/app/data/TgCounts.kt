package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class TgCounts(
    val all: Int = 0,
    val unread: Int = 0,
    val linked: Int = 0,
    val free: Int = 0,
    val ignored: Int = 0,
)
