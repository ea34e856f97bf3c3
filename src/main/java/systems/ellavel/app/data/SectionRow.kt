/*
 * Holds one serializable row of three text fields.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input missing any of them.
 */
@Serializable
data class SectionRow(
    val title: String = "",
    val subtitle: String = "",
    val meta: String = "",
)
