package systems.ellavel.app.data

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Keeps cookies in memory and mirrors the `PHPSESSID` cookie into DataStore.
 * The stored cookie is restored when the jar is created.
 */
class SessionCookieJar(
    private val store: SessionStore,
    private val scope: CoroutineScope,
) : CookieJar {

    private val cookies = ConcurrentHashMap<String, Cookie>()

    init {
        // runBlocking stalls the constructing thread until DataStore yields the stored cookie, so
        // the first request already carries it.
        runBlocking {
            store.cookie()?.let { raw ->
                val parts = raw.split("=", limit = 2)
                if (parts.size == 2) {
                    cookies[parts[0]] = Cookie.Builder()
                        .name(parts[0])
                        .value(parts[1])
                        .domain(store.baseUrl().toHttpUrl().host)
                        .path("/")
                        .build()
                }
            }
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookieList: List<Cookie>) {
        cookieList.forEach {
            // Keyed by name alone, so a later cookie with the same name replaces the earlier one
            // whatever its domain or path.
            cookies[it.name] = it
            if (it.name == "PHPSESSID") {
                // Persisted asynchronously, so the in-memory jar updates before the DataStore
                // write completes.
                scope.launch { store.setCookie("${it.name}=${it.value}") }
            }
        }
    }

    /**
     * Only the cookies whose domain and path match url are sent, so the session stays with its server.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies.values.filter { it.matches(url) }
}
