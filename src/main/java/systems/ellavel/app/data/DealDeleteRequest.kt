/*
 * Serializable request body naming a deal by id; action defaults to "delete".
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DealDeleteRequest(
    val id: String,
    val action: String = "delete",
)
