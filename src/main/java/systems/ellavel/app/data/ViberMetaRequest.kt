package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * No defaults: phone and archived must both be given.
 */
@Serializable
data class ViberMetaRequest(
    val phone: String,
    val archived: Boolean,
)
