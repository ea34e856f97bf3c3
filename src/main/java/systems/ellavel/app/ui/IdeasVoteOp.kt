/*
 * Casts a vote on the idea and reloads the list afterwards, without checking the action's result
 * or reporting one.
 */
package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.data.ServiceLocator

internal class IdeasVoteOp(
    private val id: String,
    private val model: IdeasViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = ServiceLocator.ideasRepository
        repo.action("vote", id)
        model.reload()
    }
}
