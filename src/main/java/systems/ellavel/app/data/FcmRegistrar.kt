package systems.ellavel.app.data

import com.google.firebase.messaging.FirebaseMessaging

/** Hands this device's push token to the backend, so pushes reach the signed-in user here. */
object FcmRegistrar {
    /** Nothing is registered while notifications are turned off in the settings. */
    suspend fun register() {
        // Only this path checks the setting; unregister sends the token whatever the setting is.
        if (!ServiceLocator.sessionStore.notifEnabled()) return
        ServiceLocator.pushRepository.register(FirebaseMessaging.getInstance().token)
    }

    suspend fun unregister() {
        ServiceLocator.pushRepository.unregister(FirebaseMessaging.getInstance().token)
    }
}
