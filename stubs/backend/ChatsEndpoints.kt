// Stand-in backend: the website chats (see Backend.kt). records["sitechat"] holds one chat per
// visitor as the site's widget delivers it (visitor_id, name, phone, unread, visit details and the
// messages). The app's replies are added to the messages, rename and comment set those fields,
// stat.php?tab=sitechat&vid= zeroes unread, and client_thread.php gives a CRM client's thread on the
// site chat, Viber or Telegram.
// ai_reply.php stands in for the AI service, which can't be had here: it builds plain reply
// variants from the chat's last visitor message (and the draft), with no model behind them.
package backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

fun Backend.chatsEndpoints() {
    fun chats() = records.getOrPut("sitechat") { mutableListOf() }
    fun chat(vid: String) = chats().let { synchronized(it) { it.firstOrNull { c -> c.str("visitor_id") == vid } } }
    /** Applies [edit] to the chat of [vid]; false when there is none. */
    fun change(vid: String, edit: (JsonObject) -> JsonObject) = vid.isNotBlank() && update("sitechat", { it.str("visitor_id") == vid }, edit)
    fun lastTs(c: JsonObject) = (c.chatMessages().map { it.long("ts") } + c.long("last_ts")).max()

    // Every chat with its whole thread, newest first.
    route("chats_list.php") { _ ->
        val list = chats().let { synchronized(it) { it.toList() } }.sortedByDescending(::lastTs)
        ok("chats" to list.map { it.with("last_ts" to lastTs(it), "unread" to (it["unread"]?.jsonPrimitive?.intOrNull ?: 0)) })
    }
    // Reply, rename and comment, by the body's action.
    route("chat_reply.php") { c ->
        val b = c.body ?: return@route fail(400, "body")
        val vid = b.str("visitor_id")
        val done = when (b.str("action").ifBlank { "reply" }) {
            "reply" -> {
                val text = b.str("text").trim()
                if (text.isEmpty()) return@route Reply(200, obj(false, "error" to "Порожнє повідомлення"))
                val msg = outMessage(text, "by" to c.user!!.name)
                chat(vid)?.let { logAction(c, "", it.str("phone"), it.str("name"), "msg", "Чат: $text") }
                change(vid) { it.with("messages" to (it["messages"] as? JsonArray).orEmpty() + msg) }
            }
            "rename" -> change(vid) { it.with("name" to b.str("name").trim()) }
            "comment" -> change(vid) { it.with("comment" to b.str("comment")) }
            else -> return@route fail(400, "action")
        }
        if (done) ok() else Reply(200, obj(false, "error" to "Чат не знайдено"))
    }
    // GET stat.php?tab=sitechat&vid= marks the chat read.
    route("stat.php?tab=sitechat") { c ->
        if (change(c.query["vid"].orEmpty()) { it.with("unread" to 0) }) ok() else fail(404, "Чат не знайдено")
    }
    // A CRM client's site-chat thread: the newest chat whose phone is one of the client's, or that names the card.
    route("client_thread.php") { c ->
        val id = c.query["id"].orEmpty()
        val ch = c.query["ch"].orEmpty()
        val client = clients().firstOrNull { it.str("id") == id } ?: return@route Reply(200, obj(false, "error" to "Клієнта не знайдено"))
        if (ch != "chat") return@route clientChannelThread(client, ch)
        val tails = client.allPhones().map(::phoneTail)
        val found = chats().let { synchronized(it) { it.toList() } }
            .filter { it.str("crm_id") == id || phoneTail(it.str("phone")).let { t -> t.isNotEmpty() && t in tails } }
            .maxByOrNull(::lastTs)
        val messages = found?.chatMessages().orEmpty().map { m ->
            mapOf("ts" to m.long("ts"), "dir" to m.str("direction").ifBlank { "in" }, "text" to m.str("text"), "by" to m.str("by"))
        }
        ok("ch" to ch, "key" to found?.str("visitor_id").orEmpty(), "can_send" to (found != null),
            "why" to if (found == null) "Клієнт не писав у чат на сайті" else "", "messages" to messages, "n" to messages.size)
    }
    // The stand-in's only "model": variants built from the text, no AI behind it.
    route("ai_reply.php") { c ->
        if (c.method == "GET") return@route ok("default" to "plain", "models" to listOf(mapOf("id" to "plain", "label" to "Шаблон (без ШІ)")))
        val b = c.body ?: return@route fail(400, "body")
        val ch = chat(b.str("key")) ?: return@route Reply(200, obj(false, "error" to "Діалог не знайдено"))
        val asked = ch.chatMessages().lastOrNull { it.str("direction") != "out" }?.str("text")?.trim()
            ?: return@route Reply(200, obj(false, "error" to "Відвідувач ще нічого не написав"))
        val hello = ch.str("name").ifBlank { null }?.let { "Добрий день, $it!" } ?: "Добрий день!"
        val variants = listOfNotNull(
            b.str("draft").trim().ifBlank { null }?.let { mapOf("label" to "Ваша чернетка", "text" to "$hello ${it.replaceFirstChar(Char::uppercase)}") },
            mapOf("label" to "Коротко", "text" to "$hello Дякуємо за запитання «$asked». Відповімо найближчим часом."),
            mapOf("label" to "Дзвінок", "text" to "$hello Щодо «$asked» зручніше поговорити телефоном: коли вам зателефонувати?"),
        )
        ok("summary" to "Відвідувач пише: «$asked»", "category" to if (asked.endsWith("?")) "питання" else "повідомлення",
            "variants" to variants, "usage" to mapOf("model_label" to "Шаблон (без ШІ)", "cost_uah" to 0, "priced" to false, "from_cache" to false))
    }
}

/**
 * client_thread.php on Viber or Telegram: the Viber threads of the client's phones, or the Telegram
 * dialog linked to the card, else to one of its phones. The key is where a reply goes.
 */
private fun Backend.clientChannelThread(client: JsonObject, ch: String): Reply {
    val tails = client.allPhones().map(::phoneTail)
    fun mine(phone: String) = phoneTail(phone).let { t -> t.isNotEmpty() && t in tails }
    val (key, found) = when (ch) {
        "viber" -> {
            val threads = records["viber"].orEmpty().toList().filter { mine(it.str("phone")) }
            val messages = threads.flatMap { t -> t.chatMessages().map { it.with("phone" to t.str("phone")) } }.sortedBy { it.long("ts") }
            // With no thread yet a reply opens one for the client's phone.
            (messages.lastOrNull()?.str("phone") ?: client.str("phone").ifBlank { null }) to messages
        }
        "tg" -> {
            val dialogs = records["tg_dialogs"].orEmpty().toList()
            val key = (dialogs.firstOrNull { it.str("crm_id") == client.str("id") } ?: dialogs.firstOrNull { mine(it.str("phone")) })?.str("key")
            key to records["tg_messages"].orEmpty().toList().filter { it.str("key") == key }.sortedBy { it.long("mid") }
        }
        else -> return Reply(200, obj(false, "error" to "Канал недоступний"))
    }
    val messages = found.map { m ->
        mapOf("ts" to m.long("ts"), "dir" to m.str("direction").ifBlank { "in" }, "text" to m.str("text"),
            "att" to (m["att"] as? JsonObject)?.let { a -> mapOf("kind" to a.str("kind"), "name" to a.str("name"), "mid" to m.long("mid")) })
    }
    val why = if (key != null) "" else if (ch == "tg") "Клієнт не писав у Telegram" else "У клієнта немає телефону"
    return ok("ch" to ch, "key" to key.orEmpty(), "can_send" to (key != null), "why" to why, "messages" to messages, "n" to messages.size)
}
