/*
 * Wraps the Telegram endpoints of ApiService in suspend calls that run on Dispatchers.IO and turn
 * thrown errors into failure values instead of exceptions. Most requests send a JSON object built
 * by body(), which puts the action name and then the caller's fields. Calls that return a response
 * object map an error to ok = false with the apiMessage() text, link and setIgnored yield false,
 * and mediaBytes yields null. Several calls pass their work to separate call objects that receive
 * this repository. keyForClient builds on list() to match a client to a dialog.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class TelegramRepository(internal val api: ApiService) {

    /**
     * The caller's builder runs after "action" is put, so a builder that puts "action" again
     * replaces it.
     */
    internal fun body(action: String, build: JsonObjectBuilder.() -> Unit = {}): JsonObject =
        buildJsonObject {
            put("action", kotlinx.serialization.json.JsonPrimitive(action))
            build()
        }

    suspend fun list(): TgListResponse = withContext(Dispatchers.IO) {
        runCatching { api.tgList(body("list")) }
            .getOrElse { TgListResponse(ok = false, error = it.apiMessage()) }
    }

    suspend fun thread(key: String): TgThreadResponse =
        withContext(Dispatchers.IO, TelegramThreadCall(key, this))

    suspend fun send(key: String, text: String, fileToken: String = ""): TgSendResponse =
        withContext(Dispatchers.IO) {
            runCatching {
                api.tgSend(
                    body("send") {
                        put("key", key); put("text", text)
                        // A blank fileToken, as with the default, leaves the "file" field out, so
                        // only text is sent.
                        if (fileToken.isNotBlank()) put("file", fileToken)
                    }
                )
            }.getOrElse { TgSendResponse(ok = false, error = it.apiMessage()) }
        }

    suspend fun link(key: String, crmId: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // Only the ok flag is kept, and any thrown error also gives false, so callers cannot
            // tell a failed request from a refused one.
            api.tgLink(body("link") { put("key", key); put("crm_id", crmId) }).ok
        }.getOrDefault(false)
    }

    suspend fun createCard(key: String): TgCreateCardResponse = withContext(Dispatchers.IO) {
        runCatching { api.tgCreateCard(body("create_card") { put("key", key) }) }
            .getOrElse { TgCreateCardResponse(ok = false, error = it.apiMessage()) }
    }

    suspend fun setIgnored(key: String, on: Boolean): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            api.tgIgnore(
                body("ignore") {
                    put("key", key)
                    // on goes out as a JSON boolean, not a string.
                    put("on", kotlinx.serialization.json.JsonPrimitive(on))
                }
            ).ok
        }.getOrDefault(false)
    }

    suspend fun status(): TgStatusResponse = withContext(Dispatchers.IO) {
        runCatching { api.tgStatus(body("status")) }
            .getOrElse { TgStatusResponse(ok = false, error = it.apiMessage()) }
    }

    suspend fun ts(): TgTsResponse = withContext(Dispatchers.IO) {
        runCatching { api.tgTs() }.getOrElse { TgTsResponse(ok = false, error = it.apiMessage()) }
    }

    suspend fun markRead(key: String, ts: Long = 0): TgReadResponse =
        withContext(Dispatchers.IO, TelegramMarkReadCall(key, this, ts))

    suspend fun fails(): TgFailsResponse = withContext(Dispatchers.IO) {
        runCatching { api.tgFails(body("fails")) }
            .getOrElse { TgFailsResponse(ok = false, error = it.apiMessage()) }
    }

    suspend fun failDone(g: String): Boolean =
        withContext(Dispatchers.IO, TelegramFailDoneCall(g, this))

    suspend fun upload(bytes: ByteArray, fileName: String, mime: String): TgUploadResponse =
        withContext(Dispatchers.IO, TelegramUploadCall(bytes, this, fileName, mime))

    /** Downloads a media file: its bytes on success, otherwise null. */
    suspend fun mediaBytes(key: String, mid: Long): ByteArray? =
        withContext(Dispatchers.IO) {
            runCatching {
                // use closes the response body after reading, even when bytes() throws, and any
                // error gives null.
                api.tgMedia(key, mid).use { it.bytes() }
            }.getOrNull()
        }

    /**
     * Finds the client's dialog key:
     *  1) by crm_id, 2) by phone tail (the tail of dialog.phone
     *  or dialog.key). An empty string when none is found.
     */
    suspend fun keyForClient(crmId: String, phones: List<String>): String =
        withContext(Dispatchers.IO) {
            // A failed list, whether ok is false or the call threw, gives an empty key.
            val dialogs = list().takeIf { it.ok }?.dialogs ?: return@withContext ""
            // A dialog with a blank crm_id never matches, so an empty crmId falls through to the
            // phone search.
            dialogs.firstOrNull { it.crm_id.isNotBlank() && it.crm_id == crmId }?.key
                ?: run {
                    // Phones with a blank tail are dropped and the set merges duplicates; with no
                    // usable tail nothing can match.
                    val tails = phones.mapNotNull { phoneTail9(it).takeIf { t -> t.isNotBlank() } }.toSet()
                    if (tails.isEmpty()) return@withContext ""
                    // A dialog matches when its phone's tail is in the set or its whole key equals
                    // a tail, and the first match in list order wins.
                    dialogs.firstOrNull { d -> phoneTail9(d.phone).takeIf { it.isNotEmpty() }?.let { it in tails } == true || d.key in tails }?.key ?: ""
                }
        }
}
