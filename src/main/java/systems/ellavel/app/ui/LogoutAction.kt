package systems.ellavel.app.ui

import systems.ellavel.app.data.ServiceLocator

suspend fun logoutAction() {
    ServiceLocator.authRepository.logout()
}
