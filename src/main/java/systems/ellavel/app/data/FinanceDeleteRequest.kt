/*
 * Serializable request holding an id, whose action defaults to "delete" when none is given.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FinanceDeleteRequest(
    val id: String,
    val action: String = "delete"
)
