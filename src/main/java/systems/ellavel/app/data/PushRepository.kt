/*
 * Sends a device token to the backend's registerFcm call, tagged as register or unregister, on the
 * IO dispatcher.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Registers/unregisters this device's FCM token with the backend.
 */
class PushRepository(private val api: ApiService) {

    suspend fun register(token: String): Result<GenericResponse> = withContext(Dispatchers.IO) {
        // Any exception from the call is caught by runCatching and returned as a failed Result,
        // not thrown.
        runCatching { api.registerFcm(RegisterTokenRequest(token = token, action = "register")) }
    }

    suspend fun unregister(token: String): Result<GenericResponse> = withContext(Dispatchers.IO) {
        runCatching { api.registerFcm(RegisterTokenRequest(token = token, action = "unregister")) }
    }
}
