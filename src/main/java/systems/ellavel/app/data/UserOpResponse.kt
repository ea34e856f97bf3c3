/*
 * Serializable result record whose fields all have defaults, so any key missing from the input
 * decodes as false or null.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UserOpResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val id: String? = null,
    val password: String? = null,
    val link: String? = null,
    val phone: String? = null,
    val sms: Boolean? = null
)
