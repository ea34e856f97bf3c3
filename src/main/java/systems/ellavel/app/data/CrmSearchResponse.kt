package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class CrmSearchResponse(
    val ok: Boolean = false,
    val items: List<CrmSearchItem>? = null,
)
