/*
 * Serializable key, label and Long value; every field has a default, so any may be omitted when
 * decoding.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FunnelKpiItem(
    val key: String = "",
    val label: String = "",
    val value: Long = 0
)
