package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a response missing any key still decodes, with ok false and empty
 * collections.
 */
@Serializable
data class UsersAdminResponse(
    val ok: Boolean = false,
    val me: String = "",
    val users: List<AdminUser> = emptyList(),
    val tabs_all: Map<String, String> = emptyMap(),
    /** Nested string maps, keyed first by the outer key and then by the inner key */
    val sub_all: Map<String, Map<String, String>> = emptyMap(),
    val sub_titles: Map<String, String> = emptyMap(),
)
