/*
 * Wraps the admin user-management server calls. list reads the user list, while every changing
 * action builds a JSON body whose "action" field names the operation and sends it through op to
 * the single save endpoint. All calls run on the IO dispatcher. Failures come back as values
 * rather than exceptions: list gives null, and op gives a failed response.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

// Адмін «Користувачі і вкладки»: список, створення, оновлення, права, генерація пароля.
class UsersAdminRepository(private val api: ApiService) {

    suspend fun list(): UsersAdminResponse? = withContext(Dispatchers.IO) {
        // A thrown exception and a reply with ok false both give null, so callers cannot tell a
        // network failure from a server refusal.
        runCatching { api.usersList() }.getOrNull()?.takeIf { it.ok }
    }

    private suspend fun op(body: JsonObject): UserOpResponse = withContext(Dispatchers.IO) {
        // Any throwable from the call becomes this fixed failed response; a server reply with ok
        // false is returned unchanged.
        runCatching { api.usersSave(body) }.getOrElse {
            UserOpResponse(ok = false, error = "Немає зв'язку із сервером")
        }
    }

    suspend fun create(
        name: String, login: String, role: String, phone: String,
        commissionPct: Double = 0.0, subFirstOwn: Boolean = false,
    ): UserOpResponse = op(buildJsonObject {
        // Create always sends every field, so the defaults 0.0 and false are sent explicitly.
        put("action", "create")
        put("name", name); put("login", login); put("role", role); put("phone", phone)
        put("commission_pct", commissionPct); put("sub_first_own", subFirstOwn)
    })

    suspend fun update(
        id: String, name: String? = null, login: String? = null, role: String? = null,
        phone: String? = null, active: Boolean? = null,
        commissionPct: Double? = null, subFirstOwn: Boolean? = null,
    ): UserOpResponse = op(buildJsonObject {
        // Only non-null arguments are added, so update(id, active = false) sends just action, id
        // and active.
        put("action", "update"); put("id", id)
        name?.let { put("name", it) }; login?.let { put("login", it) }
        role?.let { put("role", it) }; phone?.let { put("phone", it) }
        active?.let { put("active", it) }
        commissionPct?.let { put("commission_pct", it) }
        subFirstOwn?.let { put("sub_first_own", it) }
    })

    suspend fun setPerms(
        id: String, tabs: List<String>, sub: Map<String, List<String>>,
    ): UserOpResponse = op(buildJsonObject {
        put("action", "set_perms"); put("id", id)
        // Tabs keep their list order, and an empty list sends an empty array.
        putJsonArray("tabs") { tabs.forEach { add(JsonPrimitive(it)) } }
        // Each map key becomes a field holding a string array, and an empty map sends an empty
        // object.
        putJsonObject("sub") { sub.forEach { (k, v) ->
            put(k, JsonArray(v.map { JsonPrimitive(it) }))
        } }
    })

    suspend fun genPassword(id: String): UserOpResponse =
        op(buildJsonObject { put("action", "gen_password"); put("id", id) })

    suspend fun invite(id: String): UserOpResponse =
        op(buildJsonObject { put("action", "invite"); put("id", id) })

    suspend fun sendInvite(id: String, link: String, channel: String): UserOpResponse =
        op(buildJsonObject {
            put("action", "send_invite"); put("id", id)
            put("link", link); put("channel", channel)
        })

    suspend fun setPassword(id: String, password: String): UserOpResponse =
        op(buildJsonObject { put("action", "set_password"); put("id", id); put("password", password) })

    suspend fun delete(id: String): UserOpResponse =
        op(buildJsonObject { put("action", "delete"); put("id", id) })
}
