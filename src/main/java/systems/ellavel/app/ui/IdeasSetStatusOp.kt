/*
 * Sends a status change for the idea, then reloads the list whatever the action returned; no
 * result is reported to the caller.
 */
package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

internal class IdeasSetStatusOp(
    private val id: String,
    private val status: String,
    private val model: IdeasViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = ServiceLocator.ideasRepository
        repo.action("status", id, status)
        model.reload()
    }
}
