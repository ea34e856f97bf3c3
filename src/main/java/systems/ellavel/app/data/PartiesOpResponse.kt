package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class PartiesOpResponse(
    val ok: Boolean = false,
    val error: String = "",
    val total: Int = 0,
)
