package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/** Тіло запиту відмови від підписки для картки з вказаним id. */
@Serializable
data class CrmSubOffRequest(
    val action: String = "sub_off",
    val id: String
)
