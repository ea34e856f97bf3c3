/*
 * Serializable size and ts pair; absent fields fall back to defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PpExportInfo(
    val size: Long = 0L,
    val ts: String = ""
)
