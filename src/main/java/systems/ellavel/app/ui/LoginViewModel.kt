/*
 * Holds the login form fields and runs sign-in. On success it refreshes the user session and
 * registers for push messages before calling onSuccess. On failure it sets one error message.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.FcmRegistrar
import systems.ellavel.app.data.ServiceLocator

class LoginViewModel : ViewModel() {
    var loginName by mutableStateOf("")
    var password by mutableStateOf("")
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set

    fun login(onSuccess: () -> Unit) {
        // A login started while another is still running is ignored.
        if (loading) return
        viewModelScope.launch {
            loading = true; error = null
            // Only the login name is trimmed; the password is sent exactly as typed.
            val ok = ServiceLocator.authRepository.login(loginName.trim(), password)
            loading = false
            if (ok) {
                UserSession.refresh()              // завантажити профіль одразу
                FcmRegistrar.register()            // реєстрація пушів одразу після входу
                onSuccess()
            } else error = "Невірний логін або пароль, або немає зв'язку із сервером"
        }
    }
}
