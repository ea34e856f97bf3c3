package systems.ellavel.app.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds the HTTP client and [ApiService] that every repository shares. */
object Network {
    /** Request classes pick their operation by a defaulted `action`, so defaults are encoded. */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** A method's X-Ellavel-Timeout header (seconds) replaces the client's timeouts for that call. */
    private val timeoutHeader = Interceptor { chain ->
        val req = chain.request()
        // A missing or non-numeric header leaves the call on the client's own timeouts.
        val seconds = req.header("X-Ellavel-Timeout")?.toIntOrNull()
            ?: return@Interceptor chain.proceed(req)
        // The header is removed before the request goes out, so the server never sees it.
        chain.withConnectTimeout(seconds, TimeUnit.SECONDS)
            .withReadTimeout(seconds, TimeUnit.SECONDS)
            .withWriteTimeout(seconds, TimeUnit.SECONDS)
            .proceed(req.newBuilder().removeHeader("X-Ellavel-Timeout").build())
    }

    /**
     * Both clients share one cookie jar, so the session cookie of a login (by [AuthRepository]
     * or by [ReauthInterceptor]) reaches every API call. The first of the pair logs in.
     */
    fun build(sessionStore: SessionStore, credentials: CredentialStore, scope: CoroutineScope): Pair<OkHttpClient, ApiService> {
        // The base URL is read once, here; a later change in SessionStore needs a new build.
        val baseUrl = runBlocking { sessionStore.baseUrl() }
        val base = OkHttpClient.Builder()
            .cookieJar(SessionCookieJar(sessionStore, scope))
            .addInterceptor(timeoutHeader)
            .build()
        // newBuilder keeps the cookie jar and timeout interceptor; base itself is handed to the
        // reauth interceptor without that interceptor on it.
        val apiClient = base.newBuilder()
            .addInterceptor(ReauthInterceptor(sessionStore, credentials, base, baseUrl))
            .build()
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(apiClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
        // The first value is base, without the reauth interceptor, not apiClient.
        return base to api
    }
}
