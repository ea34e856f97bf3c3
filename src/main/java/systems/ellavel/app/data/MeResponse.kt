package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class MeResponse(
    val ok: Boolean = false,
    val name: String = "",
    val role: String = "",
    val perms: MePerms? = null,
    val commission_pct: Double = 0.0,
    val sub_first_own: Boolean = false,
)
