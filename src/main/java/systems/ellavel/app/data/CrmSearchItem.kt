package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * One card found by crm_search.php.
 */
@Serializable
data class CrmSearchItem(
    val id: String = "",
    val name: String = "",
    val phone: String = "",
)
