package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Data model representing a lead.
 */
@Serializable
data class Lead(
    val name: String = "",
    val phone: String = "",
    val source: String = "",
    val time: String = "",
    val date: String = ""
)
