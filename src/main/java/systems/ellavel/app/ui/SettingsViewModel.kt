/*
 * Holds notification, navigation-side and theme settings as Compose state that starts from
 * defaults and is replaced by stored values read in init. Each change updates state at once, then
 * saves it in a coroutine on viewModelScope; turning notifications on or off also registers or
 * unregisters through FcmRegistrar.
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

class SettingsViewModel : ViewModel() {
    // Стани Compose — спочатку дефолт, потім зі сховища.
    var notifEnabled by mutableStateOf(true)
        private set
    var navSide by mutableStateOf(true)
        private set
    var themeMode by mutableStateOf("dark")
        private set

    init {
        // Each setting is read in its own coroutine, so each stored value replaces its default as
        // soon as that read completes.
        viewModelScope.launch { notifEnabled = ServiceLocator.sessionStore.notifEnabled() }
        viewModelScope.launch { navSide = ServiceLocator.sessionStore.navSide() }
        viewModelScope.launch { themeMode = ServiceLocator.sessionStore.themeMode() }
    }

    // Зміна теми: одразу в стані, потім зберігаємо.
    fun chooseTheme(m: String) {
        themeMode = m
        viewModelScope.launch { ServiceLocator.sessionStore.setThemeMode(m) }
    }

    // Вмикаємо — реєструємо FCM-токен; вимикаємо — знімаємо.
    fun toggleNotif(v: Boolean) {
        notifEnabled = v
        viewModelScope.launch {
            ServiceLocator.sessionStore.setNotifEnabled(v)
            // Registering or unregistering runs only after the flag has been saved.
            if (v) FcmRegistrar.register() else FcmRegistrar.unregister()
        }
    }

    // Пам'ятаємо сторону навігації.
    fun chooseNavSide(v: Boolean) {
        navSide = v
        viewModelScope.launch { ServiceLocator.sessionStore.setNavSide(v) }
    }
}
