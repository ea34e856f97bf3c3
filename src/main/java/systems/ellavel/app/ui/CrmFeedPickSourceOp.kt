package systems.ellavel.app.ui

import kotlinx.coroutines.CoroutineScope

import systems.ellavel.app.data.ServiceLocator

/** Stores the chosen feed source in the session store. */
internal class CrmFeedPickSourceOp(
    private val source: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument goes unused; the store call runs in whatever coroutine invokes this.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The source string is passed through as given, without checks for empty or duplicate
        // values.
        ServiceLocator.sessionStore.setFeedSource(source)
    }
}
