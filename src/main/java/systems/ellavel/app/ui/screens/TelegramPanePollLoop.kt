package systems.ellavel.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import systems.ellavel.app.ui.TelegramListViewModel

/** List auto-poll: immediate first poll, 30 s interval. */
internal class TelegramPanePollLoop(
    private val vm: TelegramListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // Polls first, so the list refreshes at once, then every 30 s until cancelled.
            vm.poll()
            delay(30_000)
        }
    }
}
