/*
 * Immutable value pairing a titled password with phone and optional fields.
 */
package systems.ellavel.app.ui.screens

internal data class PwdInfo(
    val title: String,
    val password: String,
    val link: String?,
    val userId: String?,
    val phone: String,
    val sms: Boolean? = null,
)
