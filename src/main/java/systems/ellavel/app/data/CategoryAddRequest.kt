package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryAddRequest(
    val type: String,
    val name: String,
    val action: String = "cat_add",
)
