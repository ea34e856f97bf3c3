package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * alive = 1 while the server's Telegram worker runs.
 */
@Serializable
data class TgWorker(
    val alive: Int = 0,
) {
    /**
     * Only 1 counts; a missing field decodes as 0, not alive.
     */
    val isAlive: Boolean get() = alive == 1
}
