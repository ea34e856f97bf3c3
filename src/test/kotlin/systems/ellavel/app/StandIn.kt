package systems.ellavel.app

import backend.Backend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import systems.ellavel.app.data.CredentialStore
import systems.ellavel.app.data.ServiceLocator
import systems.ellavel.app.data.SessionStore

/** Starts the backend stand-in with the demo data and points a freshly built ServiceLocator at it, signed out. */
fun startStandIn(): Backend {
    val backend = Backend(File("stubs/backend/demo.json"))
    val url = backend.start()
    val ctx = RuntimeEnvironment.getApplication()
    runBlocking { SessionStore(ctx).run { clear(); setBaseUrl(url) } }
    CredentialStore(ctx).clear()
    ServiceLocator.init(ctx)
    return backend
}
