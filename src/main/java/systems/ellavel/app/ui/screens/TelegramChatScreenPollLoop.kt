package systems.ellavel.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import systems.ellavel.app.ui.TelegramThreadViewModel

/** Thread auto-poll: every 8 s polls the thread, then calls onRead. */
internal class TelegramChatScreenPollLoop(
    private val vm: TelegramThreadViewModel,
    private val onRead: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Loops until the coroutine is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // The delay comes before the first poll, so nothing is fetched until 8 s after start;
            // onRead runs after every poll.
            delay(8000)
            vm.poll()
            onRead()
        }
    }
}
