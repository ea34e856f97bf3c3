/*
 * Serializable bot invite template whose defaulted fields let decoding succeed when keys are
 * absent.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BotInviteTemplate(
    val id: String = "",
    val title: String = "",
    val button: String = "",
    val menu: Boolean = false,
    val viber: String = "",
    val tg: String = "",
    val greet: String = ""
)
