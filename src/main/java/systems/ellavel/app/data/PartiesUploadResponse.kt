package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes. pending = 1: the file waits for confirmation.
 */
@Serializable
data class PartiesUploadResponse(
    val ok: Boolean = false,
    val error: String = "",
    val added: Int = 0,
    val updated: Int = 0,
    val total: Int = 0,
    val pending: Int = 0,
)
