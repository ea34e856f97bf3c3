/*
 * Serializable label-and-text pair; absent keys decode as empty strings.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AiVariant(val label: String = "", val text: String = "")
