package systems.ellavel.app.data

import systems.ellavel.app.BuildConfig

/** The app-update check (app_version.php). */
class UpdateRepository(private val api: ApiService) {

    /**
     * The newer Android version to offer, or null. The server's answer is kept in [SessionStore]
     * and asked again only after [CHECK_EVERY_MS] or when [force]d; a postponed version is offered
     * again only when forced, by the server or by the caller.
     */
    suspend fun check(force: Boolean = false): AppVersionInfo? {
        val store = ServiceLocator.sessionStore
        val cached = store.updateLastJson()
        // The cache is used only when not forced, present and younger than CHECK_EVERY_MS;
        // otherwise a failed request throws to the caller.
        val json = if (!force && cached != null && System.currentTimeMillis() - store.updateCheckedAt() < CHECK_EVERY_MS) {
            cached
        } else {
            // The cache and its time are written only after a successful fetch.
            Network.json.encodeToString(AppVersionResponse.serializer(), api.appVersion()).also {
                store.setUpdateLastJson(it)
                store.setUpdateCheckedAt(System.currentTimeMillis())
            }
        }
        val info = Network.json.decodeFromString(AppVersionResponse.serializer(), json).android ?: return null
        // The skipped code compares strictly, so unforced, only a newer code is offered again.
        return info.takeIf { it.code > BuildConfig.VERSION_CODE && (force || it.force || it.code > store.updateSkippedCode()) }
    }

    /**
     * 6 * 60 * 60 * 1000 = 21600000 ms, six hours.
     */
    companion object { const val CHECK_EVERY_MS = 6 * 60 * 60 * 1000L }
}
