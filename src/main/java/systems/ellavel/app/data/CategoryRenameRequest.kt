package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryRenameRequest(
    val type: String,
    val old_name: String,
    val new_name: String,
    val action: String = "cat_rename",
)
