package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrmFindOrCreateRequest(
    val phone: String,
    val name: String,
    val source: String,
    val action: String = "find_or_create",
)
