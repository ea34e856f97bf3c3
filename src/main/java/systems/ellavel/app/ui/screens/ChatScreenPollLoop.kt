package systems.ellavel.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.ui.ChatViewModel

// Polls the thread list right away and then every 8 seconds.
internal class ChatScreenPollLoop(
    private val vm: ChatViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is not read; the loop runs in whatever coroutine calls it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // Polls before the first delay so the list fills at once, then repeats until the scope
            // is cancelled.
            vm.poll()
            // The interval counts from the end of each poll, so a slow poll stretches the period
            // beyond eight seconds.
            kotlinx.coroutines.delay(8_000)
        }
    }
}
