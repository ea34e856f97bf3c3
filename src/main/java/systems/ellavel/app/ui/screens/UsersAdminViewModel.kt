package systems.ellavel.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.UsersAdminResponse

/** The users, tabs and sub-tabs of the admin's Users screen; load() fetches them again after each change. */
class UsersAdminViewModel : ViewModel() {
    var data by mutableStateOf<UsersAdminResponse?>(null); private set
    var loading by mutableStateOf(false); private set

    fun load() {
        viewModelScope.launch {
            loading = true
            // A failed load keeps the list that was shown.
            ServiceLocator.usersAdminRepository.list()?.let { data = it }
            loading = false
        }
    }
}
