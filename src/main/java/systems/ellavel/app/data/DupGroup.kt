/*
 * Holds a scored group of DupCard entries; defaults let serialized input omit any field.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DupGroup(
    val score: Int = 0,
    val reason: String = "",
    val main: String = "",
    val cards: List<DupCard> = emptyList()
)
