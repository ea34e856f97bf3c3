package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator

/** Unread counts that the tabs and tiles show; poll() reads them again from the server. */
class UnreadBadgeViewModel : ViewModel() {
    var chats by mutableIntStateOf(0); private set
    var viber by mutableIntStateOf(0); private set
    var telegram by mutableIntStateOf(0); private set

    fun poll() {
        viewModelScope.launch {
            chats = ServiceLocator.chatRepository.unreadCount()
            viber = ServiceLocator.viberRepository.unreadCount()
            telegram = ServiceLocator.telegramRepository.ts().unread
        }
    }
}
