// Stand-in for the CRM's PHP backend, which can't be had here: a small working replacement on the
// JDK's HttpServer (127.0.0.1, a free port), serving only the scripts the app calls. Users and the
// records that only the outside world creates are loaded from a JSON data file (demo.json); what
// the app saves is kept in memory. Not part of the app: it is compiled and run with the tests.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A user of the data file or added by an admin; role "admin" may open everything, others what perms allow. */
class User(
    var login: String,
    var password: String,
    var name: String,
    var role: String,
    var perms: JsonObject?,
    var commissionPct: Double,
    var subFirstOwn: Boolean,
    val id: String = login,
) {
    var phone = ""
    var active = true
    /** A protected user keeps login and role and cannot be deleted. */
    var protected = false
    var passChangedTs = 0L
    var passChangedSrc = ""
}

/** One HTTP request as the scripts see it. */
class Call(
    val method: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val body: JsonObject?,
    val user: User?,
    val sessionId: String?,
    /** The body as sent, with its Content-Type: what a multipart upload is read from. */
    val raw: ByteArray = ByteArray(0),
    val type: String = "",
)

/** The answer: a status and a JSON body, plus a session cookie to set; [raw] bytes are sent instead of the body. */
class Reply(val status: Int, val body: JsonElement, val setSession: String? = null, val raw: ByteArray? = null)

fun ok(vararg fields: Pair<String, Any?>): Reply = Reply(200, obj(true, *fields))
fun fail(status: Int, error: String): Reply = Reply(status, obj(false, "error" to error))

fun obj(ok: Boolean, vararg fields: Pair<String, Any?>): JsonObject = buildJsonObject {
    put("ok", ok)
    fields.forEach { (k, v) -> put(k, json(v)) }
}

fun json(v: Any?): JsonElement = when (v) {
    null -> kotlinx.serialization.json.JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to json(x) })
    is Iterable<*> -> JsonArray(v.map { json(it) })
    else -> error("no JSON for ${v::class}")
}

class Backend(dataFile: File) {
    /** Users by login. */
    val users = ConcurrentHashMap<String, User>()
    /** Records by kind ("leads", "visits", ...), as the data file and the app's saves left them. */
    val records = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val sessions = ConcurrentHashMap<String, String>()
    val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    /** Files by name, served as they are and with no session, as the web server serves downloads. */
    val files = ConcurrentHashMap<String, ByteArray>()
    private var server: HttpServer? = null
    /** Held while a request is answered, so requests are answered one at a time. */
    private val lock = Object()
    /** Where the stand-in listens, once started. */
    var baseUrl = ""
        private set

    init {
        val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
        data["users"]!!.jsonArray.map { it.jsonObject }.associateTo(users) { u ->
            val login = u.str("login")
            login to User(login, u.str("password"), u.str("name"), u.str("role"), u["perms"] as? JsonObject,
                u["commission_pct"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                u["sub_first_own"]?.jsonPrimitive?.booleanOrNull ?: false)
                .apply { phone = u.str("phone"); protected = u["protected"]?.jsonPrimitive?.booleanOrNull ?: false }
        }
        data.filterKeys { it != "users" }.forEach { (kind, list) ->
            records[kind] = list.jsonArray.map { it.jsonObject }.toMutableList()
        }
        authEndpoints()
        pushEndpoints()
        crmEndpoints()
        teamChatEndpoints()
        dashboardEndpoints()
        scriptsEndpoints()
        usersEndpoints()
        tasksEndpoints()
        fileEndpoints()
        ideasEndpoints()
        actionsEndpoints()
        updateEndpoints()
        invoicesEndpoints()
        campaignsEndpoints()
        remindersEndpoints()
        telegramEndpoints()
        marketingEndpoints()
        partiesEndpoints()
        dealsEndpoints()
        callsEndpoints()
        viberEndpoints()
        leadsEndpoints()
        chatsEndpoints()
        financeEndpoints()
        crmCardEndpoints()
    }

    /**
     * Serves a script; every call but a login needs a valid session. A script that dispatches on a
     * query parameter may be served per value ("data_list.php?type=visits") or per parameter
     * ("stat.php?phone"); those come before the plain script.
     */
    fun route(script: String, handler: (Call) -> Reply) { routes[script] = handler }

    /** Starts on 127.0.0.1 and a free port; returns the base URL the app is pointed at. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> ex.use { synchronized(lock) { serve(it) } } }
        s.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/".also { baseUrl = it }
    }

    fun stop() { server?.stop(0) }

    /** For a handler that answers late, as a busy server does: the requests after it are answered first, until [done]. */
    fun answerLate(done: () -> Boolean) { while (!done()) lock.wait(20) }

    /** Forgets every session, as a restart of the real server does. */
    fun endSessions() = sessions.clear()

    fun endSession(id: String) { sessions.remove(id) }

    fun startSession(user: User): String = UUID.randomUUID().toString().also { sessions[it] = user.login }

    private fun serve(ex: HttpExchange) {
        val script = ex.requestURI.path.substringAfterLast('/')
        files[script]?.let { bytes ->
            ex.sendResponseHeaders(200, bytes.size.toLong())
            return ex.responseBody.write(bytes)
        }
        val sent = ex.requestBody.readBytes()
        val raw = sent.decodeToString()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val sid = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .map { it.trim().split('=', limit = 2) }.firstOrNull { it[0] == "PHPSESSID" }?.getOrNull(1)
        val call = Call(
            method = ex.requestMethod,
            query = params(ex.requestURI.rawQuery),
            form = if (type.startsWith("application/x-www-form-urlencoded")) params(raw) else emptyMap(),
            body = if (type.startsWith("application/json") && raw.isNotBlank()) Json.parseToJsonElement(raw).jsonObject else null,
            user = sid?.let { sessions[it] }?.let { users[it] },
            sessionId = sid,
            raw = sent,
            type = type,
        )
        val handler = call.query.entries.firstNotNullOfOrNull { (k, v) -> routes["$script?$k=$v"] }
            ?: call.query.keys.firstNotNullOfOrNull { routes["$script?$it"] } ?: routes[script]
        val reply = when {
            handler == null -> fail(404, "no such script")
            call.user == null && !(script == "stat.php" && call.method == "POST") -> fail(403, "auth")
            else -> handler(call)
        }
        val bytes = reply.raw ?: reply.body.toString().encodeToByteArray()
        ex.responseHeaders.add("Content-Type", if (reply.raw != null) "application/octet-stream" else "application/json; charset=utf-8")
        reply.setSession?.let { ex.responseHeaders.add("Set-Cookie", "PHPSESSID=$it; Path=/; HttpOnly") }
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { p -> p.split('=', limit = 2).let { dec(it[0]) to dec(it.getOrElse(1) { "" }) } }

    private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}

fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()

fun JsonObject.num(key: String): Double = this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0

/** The "messages" of a chat or messenger thread. */
fun JsonObject.chatMessages(): List<JsonObject> = (this["messages"] as? JsonArray).orEmpty().map { it as JsonObject }

/** A message the app sends now, with its "date" (dd.MM.yyyy) and "time" (HH:mm) in this machine's zone. */
fun outMessage(text: String, vararg fields: Pair<String, Any?>): JsonElement {
    val now = Instant.now()
    val at = now.atZone(ZoneId.systemDefault())
    return json(mapOf("direction" to "out", "text" to text, "ts" to now.epochSecond, *fields,
        "date" to at.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), "time" to at.format(DateTimeFormatter.ofPattern("HH:mm"))))
}
