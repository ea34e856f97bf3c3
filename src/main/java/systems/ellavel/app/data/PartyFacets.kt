/*
 * Serializable holder of four maps from string keys to integers; each defaults to empty, so a
 * field missing from input decodes as an empty map.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PartyFacets(
    val kved: Map<String, Int> = emptyMap(),
    val sphere: Map<String, Int> = emptyMap(),
    val region: Map<String, Int> = emptyMap(),
    val city: Map<String, Int> = emptyMap(),
)
