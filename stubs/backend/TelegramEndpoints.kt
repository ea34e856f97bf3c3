// Stand-in backend: the Telegram inbox (see Backend.kt). tg_chats.php's actions on the dialogs and
// messages of records["tg_dialogs"] / ["tg_messages"] and the delivery failures of ["tg_fails"]
// (from the data file, plus what the app sends), tg_ts.php, tg_upload.php / tg_media.php (files kept
// base64 in ["tg_files"]) and the bot invites of bot_invite_tpl.php / bot_invite.php.
package backend

import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

private fun Backend.tgDialogs() = records.getOrPut("tg_dialogs") { mutableListOf() }
private fun Backend.tgMessages() = records.getOrPut("tg_messages") { mutableListOf() }
private fun Backend.tgThread(key: String) = tgMessages().filter { it.str("key") == key }.sortedBy { it.long("mid") }
private fun Backend.tgDialog(key: String) = tgDialogs().firstOrNull { it.str("key") == key }
private fun Backend.tgUpdate(key: String, vararg fields: Pair<String, Any?>): Boolean {
    val list = tgDialogs()
    val i = list.indexOfFirst { it.str("key") == key }.takeIf { it >= 0 } ?: return false
    list[i] = list[i].with(*fields)
    return true
}
private fun JsonObject.tgIgnored() = str("ignored") == "1"

/** Incoming messages after the dialog's read cursor. */
private fun Backend.tgUnread(d: JsonObject) = tgThread(d.str("key")).count { it.str("direction") == "in" && it.long("ts") > d.long("read_ts") }

/** Unread messages of the dialogs not ignored: what the tab's badge and the list's count show. */
private fun Backend.tgUnreadTotal() = tgDialogs().filter { !it.tgIgnored() }.sumOf { tgUnread(it) }

/** A dialog as the list shows it: its last message, counts and the linked client's name. */
private fun Backend.tgRow(d: JsonObject): JsonObject {
    val thread = tgThread(d.str("key"))
    val last = thread.lastOrNull()
    val client = clients().firstOrNull { it.str("id") == d.str("crm_id") && d.str("crm_id").isNotEmpty() }
    return d.with(
        "n" to thread.size, "last_ts" to (last?.long("ts") ?: 0L), "last_text" to last?.str("text").orEmpty(),
        "last_dir" to last?.str("direction").orEmpty(), "unread" to tgUnread(d), "crm_name" to client?.str("name").orEmpty(),
        "ignored" to (if (d.tgIgnored()) 1 else 0),
    )
}

/** Appends an outgoing message to the dialog; [att] is the uploaded file's description. */
private fun Backend.tgAddOut(key: String, text: String, att: Map<String, Any?>? = null): JsonObject {
    val mid = (tgMessages().maxOfOrNull { it.long("mid") } ?: 0L) + 1
    val ts = maxOf(System.currentTimeMillis() / 1000, (tgMessages().maxOfOrNull { it.long("ts") } ?: 0L) + 1)
    return json(mapOf("key" to key, "mid" to mid, "ts" to ts, "direction" to "out", "text" to text, "att" to att)).let { it as JsonObject }
        .also { tgMessages().add(it) }
}

fun Backend.telegramEndpoints() {
    val dialogNotFound = Reply(200, obj(false, "error" to "Діалог не знайдено"))
    route("tg_chats.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val key = b.str("key")
        when (b.str("action")) {
            "list" -> {
                val rows = tgDialogs().map { tgRow(it) }.sortedByDescending { it.long("last_ts") }
                val open = rows.filter { !it.tgIgnored() }
                ok(
                    "dialogs" to rows,
                    "counts" to mapOf(
                        "all" to rows.size, "unread" to tgUnreadTotal(), "linked" to open.count { it.str("crm_id").isNotEmpty() },
                        "free" to open.count { it.str("crm_id").isEmpty() }, "ignored" to rows.count { it.tgIgnored() },
                    ),
                    "worker" to mapOf("alive" to 1), "fails_open" to records["tg_fails"].orEmpty().size,
                )
            }
            "thread" -> tgDialog(key)?.let { d -> ok("chat" to tgRow(d).with("messages" to tgThread(key)), "worker" to mapOf("alive" to 1)) } ?: dialogNotFound
            "send" -> {
                // The CRM card sends by phone when it knows no dialog.
                val d = tgDialog(key) ?: b.str("phone").takeIf { it.isNotBlank() }?.let { p -> tgDialogs().firstOrNull { phoneTail(it.str("phone")) == phoneTail(p) } }
                    ?: return@route Reply(200, obj(false, "no_tg" to 1, "error" to "У цієї людини немає Telegram"))
                val token = b.str("file")
                val file = records["tg_files"].orEmpty().firstOrNull { it.str("token") == token && token.isNotEmpty() }
                if (token.isNotEmpty() && file == null) return@route Reply(200, obj(false, "error" to "Файл не знайдено"))
                if (b.str("text").isBlank() && file == null) return@route Reply(200, obj(false, "error" to "Порожнє повідомлення"))
                val att = file?.let { f ->
                    mapOf("kind" to if (f.str("mime").startsWith("image/")) "photo" else "file", "name" to f.str("name"),
                        "size" to f.long("size"), "mime" to f.str("mime"), "file" to token)
                }
                tgAddOut(d.str("key"), b.str("text"), att)
                logAction(c, d.str("crm_id"), d.str("phone"), d.str("name"), "msg", "Telegram: " + b.str("text").ifBlank { file!!.str("name") })
                ok("delivered" to true, "via" to d.str("via"))
            }
            "read", "mark_read" -> {
                val d = tgDialog(key) ?: return@route dialogNotFound
                val upTo = b.long("ts").takeIf { it > 0 } ?: (tgThread(key).maxOfOrNull { it.long("ts") } ?: 0L)
                tgUpdate(key, "read_ts" to maxOf(upTo, d.long("read_ts")))
                ok("unread" to tgUnreadTotal())
            }
            "link" -> {
                val id = b.str("crm_id")
                if (clients().none { it.str("id") == id }) return@route Reply(200, obj(false, "error" to "Картку не знайдено"))
                if (tgUpdate(key, "crm_id" to id)) ok() else dialogNotFound
            }
            "create_card" -> {
                val d = tgDialog(key) ?: return@route dialogNotFound
                if (d.str("crm_id").isNotEmpty()) return@route Reply(200, obj(false, "error" to "Діалог уже має картку", "crm_id" to d.str("crm_id")))
                val name = d.str("name").ifBlank { d.str("username").ifBlank { "Telegram " + d.str("tg_id") } }
                val client = newClient(c, mapOf("name" to name, "phone" to d.str("phone"), "source" to "telegram"))
                tgUpdate(key, "crm_id" to client.str("id"))
                ok("crm_id" to client.str("id"))
            }
            "ignore" -> if (tgUpdate(key, "ignored" to if ((b["on"] as? JsonPrimitive)?.booleanOrNull == true) 1 else 0)) ok() else dialogNotFound
            "status" -> ok("alive" to 1, "dialogs" to tgDialogs().size)
            "fails" -> ok("fails" to records["tg_fails"].orEmpty().sortedByDescending { it.long("ts") })
            "fail_done" -> if (records["tg_fails"]?.removeIf { it.str("g") == b.str("g") } == true) ok()
                else Reply(200, obj(false, "error" to "Збій не знайдено"))
            else -> fail(400, "action")
        }
    }
    route("tg_ts.php") {
        ok("last_ts" to (tgMessages().maxOfOrNull { it.long("ts") } ?: 0L), "unread" to tgUnreadTotal(), "alive" to 1)
    }
    route("tg_upload.php") { c ->
        val file = c.parts()["file"]?.takeIf { it.filename != null } ?: return@route fail(400, "Немає файлу")
        if (file.data.size > 20 * 1024 * 1024) return@route Reply(200, obj(false, "error" to "Файл більший за 20 МБ"))
        val token = UUID.randomUUID().toString()
        records.getOrPut("tg_files") { mutableListOf() }.add(json(mapOf(
            "token" to token, "name" to file.filename!!.substringAfterLast('/'), "mime" to file.type.ifEmpty { "application/octet-stream" },
            "size" to file.data.size, "data" to Base64.getEncoder().encodeToString(file.data),
        )) as JsonObject)
        ok("file" to token)
    }
    // The bytes of the attachment of message mid in dialog key.
    route("tg_media.php") { c ->
        val m = tgThread(c.query["key"].orEmpty()).firstOrNull { it.long("mid") == c.query["mid"]?.toLongOrNull() }
        val token = (m?.get("att") as? JsonObject)?.str("file").orEmpty()
        val f = records["tg_files"].orEmpty().firstOrNull { it.str("token") == token && token.isNotEmpty() }
            ?: return@route fail(404, "Файл не знайдено")
        Reply(200, obj(true), raw = Base64.getDecoder().decode(f.str("data")))
    }
    route("bot_invite_tpl.php") { ok("templates" to records["bot_invite_tpl"].orEmpty()) }
    // Sends the template's text with the bot's start link into the dialog it names (by key, else by
    // phone); with no dialog the invite waits for the person to write first.
    route("bot_invite.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        if (b.str("channel") != "tg") return@route Reply(200, obj(false, "error" to "Канал не підтримується"))
        val token = UUID.randomUUID().toString().take(12)
        val link = "https://t.me/crm_demo_bot?start=$token"
        val d = tgDialog(b.str("key")) ?: b.str("phone").takeIf { phoneTail(it).isNotEmpty() }
            ?.let { p -> tgDialogs().firstOrNull { phoneTail(it.str("phone")) == phoneTail(p) } }
        records.getOrPut("bot_invites") { mutableListOf() }.add(b.with("token" to token, "by" to c.user!!.login, "sent" to (d != null)))
        d?.let { tgAddOut(it.str("key"), listOf(b.str("text"), b.str("button"), link).filter { t -> t.isNotBlank() }.joinToString("\n")) }
        ok("token" to token, "link" to link, "via" to "bot", "sent" to if (d != null) 1 else 0, "queued" to if (d == null) 1 else 0)
    }
}
