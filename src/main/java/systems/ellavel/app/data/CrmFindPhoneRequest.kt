package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrmFindPhoneRequest(
    val phone: String,
    val action: String = "find_phone",
)
