/*
 * Serializable version record; every property has a default, so kotlinx.serialization can decode
 * input that omits any key.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionInfo(
    val version: String = "",
    val code: Int = 0,
    val build: Int = 0,
    val url: String = "",
    val notes: String = "",
    val force: Boolean = false,
)
