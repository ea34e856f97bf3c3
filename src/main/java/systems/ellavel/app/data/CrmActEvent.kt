package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class CrmActEvent(
    val ts: Long = 0L,
    val text: String = "",
    val by: String = "",
)
