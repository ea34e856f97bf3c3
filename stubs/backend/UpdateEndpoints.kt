// Stand-in backend: the app's newest release and its APK (see Backend.kt).
package backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun Backend.updateEndpoints() {
    // The newest of the "app_version" records; its url, a path on this server, is answered in full,
    // and the file there holds placeholder bytes that name the release (no real APK).
    route("app_version.php") { _ ->
        val newest = records["app_version"].orEmpty().maxByOrNull { it.str("code").toInt() } ?: return@route ok()
        val path = newest.str("url")
        files.getOrPut(path.substringAfterLast('/')) { "Ellavel ${newest.str("version")} (${newest.str("code")}) APK placeholder".encodeToByteArray() }
        ok("android" to JsonObject(newest + ("url" to JsonPrimitive(baseUrl + path))))
    }
}
