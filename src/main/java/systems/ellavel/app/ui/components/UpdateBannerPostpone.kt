package systems.ellavel.app.ui.components

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.ui.AppUpdate

/**
 * Postpones the pending app update.
 */
internal class UpdateBannerPostpone : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; the call only defers the pending update through AppUpdate.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        AppUpdate.postpone()
    }
}
