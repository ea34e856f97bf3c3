package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class TgStatusResponse(
    val ok: Boolean = false,
    val error: String = "",
)
