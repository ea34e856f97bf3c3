// Stand-in for Firebase Cloud Messaging, which the registry doesn't serve: only what the app calls.
// It hands this device a push token and passes a push message, or a new token, that reaches the
// app's messaging service as an intent to onMessageReceived / onNewToken. No Google service is
// contacted; the backend stand-in (stubs/backend) keeps the tokens the app registers.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import java.util.UUID

/**
 * getToken() here returns the token string at once, unlike Firebase, whose getToken() returns a
 * Task<String>.
 */
class FirebaseMessaging private constructor() {
    /** This device's push token, the same on every call on this device. */
    val token: String = "device-" + UUID.nameUUIDFromBytes("${Build.FINGERPRINT}|${Build.DEVICE}|${Build.MODEL}".toByteArray())

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance(): FirebaseMessaging = instance
    }
}

/** A push message: its data payload. */
class RemoteMessage(val data: Map<String, String>)

/** The app's push receiver extends this; a message or a new token arrives as a start intent. */
abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}
    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        when (intent?.action) {
            ACTION_MESSAGE -> onMessageReceived(RemoteMessage(extras?.keySet().orEmpty().associateWith { extras?.getString(it).orEmpty() }))
            ACTION_NEW_TOKEN -> onNewToken(extras?.getString("token").orEmpty())
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
    }
}
