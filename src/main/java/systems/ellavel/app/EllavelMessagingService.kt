package systems.ellavel.app

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch
import systems.ellavel.app.data.FcmRegistrar
import systems.ellavel.app.data.ServiceLocator

/** Receives pushes: posts each message as a notification and registers a new token. */
class EllavelMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val d = message.data
        EllavelNotifications.show(this, d["title"] ?: getString(R.string.app_name), d["body"].orEmpty(), d["url"], d["kind"])
    }

    override fun onNewToken(token: String) {
        ServiceLocator.appScope.launch { FcmRegistrar.register() }
    }
}
