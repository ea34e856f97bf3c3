/*
 * Serializable response holding separate optional android and ios version records, each null when
 * its key is absent.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    val ok: Boolean = false,
    val android: AppVersionInfo? = null,
    val ios: AppVersionInfo? = null,
)
