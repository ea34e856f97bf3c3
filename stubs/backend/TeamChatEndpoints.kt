// Stand-in backend: team_chat.php, the team's common room and the direct messages between two
// users, with read marks and online state (see Backend.kt).
package backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

fun Backend.teamChatEndpoints() {
    // When each user last called team_chat.php; who called in the last two minutes is online.
    val seen = ConcurrentHashMap<String, Long>()
    fun now() = System.currentTimeMillis() / 1000
    fun JsonObject.long(key: String) = (this[key] as? JsonPrimitive)?.longOrNull ?: 0L
    // The room a message is in as [me] sees it: "" for the common room, else the other user; null if not theirs.
    fun JsonObject.room(me: String): String? = when {
        str("to_id").isEmpty() -> ""
        str("from_id") == me -> str("to_id")
        str("to_id") == me -> str("from_id")
        else -> null
    }
    fun JsonObject.readBy(me: String) =
        str("from_id") == me || (this["read_by"] as? JsonArray).orEmpty().any { it.jsonPrimitive.content == me }

    // GET ?since=&peer=: the room's messages new or edited since `since`, the other users and the unread counts.
    // POST {text, to} sends; {action:"read", peer} marks a room read; {action:"edit", id, text} changes an own message.
    route("team_chat.php") { c ->
        val user = c.user!!
        val me = user.id
        seen[me] = now()
        val chat = records.getOrPut("team_chat") { mutableListOf() }
        val b = c.body ?: JsonObject(emptyMap())
        synchronized(chat) {
            when {
                c.method == "GET" -> {
                    val peer = c.query["peer"].orEmpty()
                    val since = c.query["since"]?.toLongOrNull() ?: 0L
                    ok("me" to me,
                        "users" to users.values.filter { it.id != me }.sortedBy { it.name }.map { u ->
                            val last = seen[u.id] ?: 0L
                            mapOf("id" to u.id, "name" to u.name, "online" to (now() - last < 120), "last_seen" to last)
                        },
                        "unread_rooms" to chat.filter { !it.readBy(me) }.mapNotNull { it.room(me) }.groupingBy { it }.eachCount(),
                        "messages" to chat.filter { it.room(me) == peer && maxOf(it.long("ts"), it.long("edited_ts")) >= since }
                            .sortedBy { it.long("ts") }.map { JsonObject(it - "read_by") })
                }
                b.str("action") == "read" -> {
                    chat.replaceAll { m ->
                        if (m.room(me) != b.str("peer") || m.readBy(me)) m
                        else JsonObject(m + ("read_by" to JsonArray((m["read_by"] as? JsonArray).orEmpty() + JsonPrimitive(me))))
                    }
                    ok()
                }
                b.str("action") == "edit" -> {
                    val i = chat.indexOfFirst { it.str("id") == b.str("id") }
                    when {
                        i < 0 -> ok("edited" to false, "error" to "Повідомлення не знайдено")
                        chat[i].str("from_id") != me -> ok("edited" to false, "error" to "Можна змінити лише своє повідомлення")
                        b.str("text").isBlank() -> ok("edited" to false, "error" to "Порожнє повідомлення")
                        else -> {
                            chat[i] = JsonObject(chat[i] + mapOf("text" to json(b.str("text")), "edited" to json(true), "edited_ts" to json(now())))
                            ok("edited" to true)
                        }
                    }
                }
                b.str("text").isBlank() -> Reply(200, obj(false, "error" to "Порожнє повідомлення"))
                else -> {
                    chat.add(JsonObject(mapOf("id" to json(UUID.randomUUID().toString()), "from_id" to json(me),
                        "from_name" to json(user.name), "to_id" to json(b.str("to")), "text" to json(b.str("text")),
                        "ts" to json(now()), "edited" to json(false), "edited_ts" to json(0))))
                    ok()
                }
            }
        }
    }
}
