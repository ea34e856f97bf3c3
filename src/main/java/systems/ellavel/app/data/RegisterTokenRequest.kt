/*
 * Serializable request body pairing a token with an action, defaulting to "register".
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RegisterTokenRequest(
    val token: String,
    val action: String = "register",
)
