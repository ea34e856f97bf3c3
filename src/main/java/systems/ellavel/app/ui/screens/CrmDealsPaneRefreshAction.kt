/*
 * Wraps onChanged as a coroutine block that ignores its scope and only awaits the refresh.
 */
package systems.ellavel.app.ui.screens

import kotlinx.coroutines.CoroutineScope

internal class CrmDealsPaneRefreshAction(
    private val onChanged: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onChanged()
    }
}
