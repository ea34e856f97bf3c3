package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes. ai_temp below zero: no temperature.
 */
@Serializable
data class AudienceCrm(
    val exists: Boolean = false,
    val id: String = "",
    val name: String = "",
    val status: String = "",
    val ai_temp: Int = -1,
)
