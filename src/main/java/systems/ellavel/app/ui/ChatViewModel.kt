package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ChatThread
import systems.ellavel.app.data.ServiceLocator

/**
 * Inbox ViewModel. Loads the chat threads from the chat repository and
 * exposes them as a [ListUi] state.
 */
class ChatViewModel : ViewModel() {

    var state: ListUi<ChatThread> by mutableStateOf(ListUi.Loading)
        private set

    /** Pull-to-refresh flag. */
    var refreshing by mutableStateOf(false)
        private set

    /**
     * Loads once on creation, so the first state seen is Loading.
     */
    init {
        refresh()
    }

    /** Initial / manual load — replaces the list with a full-screen Loading. */
    fun refresh() {
        viewModelScope.launch {
            // Set inside the coroutine, so Loading replaces any current list before the load
            // starts.
            state = ListUi.Loading
            reload()
        }
    }

    /** Recurring poller. A failed load keeps the last good list instead of
     * flashing the Loading spinner. */
    fun poll() {
        // Only success changes state. A failure is dropped, so a Failed or Ready screen stays as
        // it was.
        viewModelScope.launch {
            runCatching { ServiceLocator.chatRepository.load() }
                .onSuccess { state = ListUi.Ready(it) }
        }
    }

    /** Pull-to-refresh — keeps the current list on screen and just toggles the
     * pull indicator while the load runs. */
    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            refreshing = false
        }
    }

    /**
     * Every exception is caught here, so Failed carries its message or the fallback text when the
     * message is null. The caller's following lines (for example refreshing = false) still run
     * after a failed load.
     */
    private suspend fun reload() {
        state = try {
            ListUi.Ready(ServiceLocator.chatRepository.load())
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }
}
