package systems.ellavel.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import systems.ellavel.app.ui.ChatDetailViewModel

// Polls the open conversation every 8 seconds, starting after the first delay.
internal class ChatDetailScreenPollLoop(
    private val vm: ChatDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs until the surrounding scope is cancelled, which delay reacts to; the first poll
        // comes only after eight seconds.
        while (true) {
            kotlinx.coroutines.delay(8_000)
            // An exception from poll is not caught here, so it ends the loop and propagates to the
            // launching scope.
            vm.poll()
        }
    }
}
