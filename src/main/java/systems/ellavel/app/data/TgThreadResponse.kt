/*
 * Serializable reply with a success flag, error text, optional chat and worker; absent fields take
 * their declared defaults.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TgThreadResponse(
    val ok: Boolean = false,
    val error: String = "",
    val chat: TgChat? = null,
    val worker: TgWorker = TgWorker(),
)
