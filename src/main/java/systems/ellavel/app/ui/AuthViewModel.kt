package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator

/**
 * Auth-шар.
 *
 * Стартовий стан — [AuthUi.Checking]. У `init` читаємо `isLoggedIn()` з
 * `ServiceLocator.authRepository` і перемикаємо на [AuthUi.Authenticated]
 * або [AuthUi.Unauthenticated].
 *
 * Переходи login/logout — `onAuthenticated` / `onLoggedOut`.
 */
class AuthViewModel : ViewModel() {
    /**
     * Observable Compose state, so the UI recomposes on every change. The setter is private, so
     * only init and the two handlers below change it.
     */
    var state: AuthUi by mutableStateOf(AuthUi.Checking)
        private set

    init {
        // Помилка під час перевірки вважається як «не залоговано» — Unauthenticated.
        viewModelScope.launch {
            // Any exception from the check counts as false, so the state still leaves Checking.
            val logged = runCatching { ServiceLocator.authRepository.isLoggedIn() }.getOrDefault(false)
            state = if (logged) AuthUi.Authenticated else AuthUi.Unauthenticated
        }
    }

    /**
     * These handlers only change the state and do not call the repository.
     */
    fun onAuthenticated() { state = AuthUi.Authenticated }
    fun onLoggedOut() { state = AuthUi.Unauthenticated }
}
