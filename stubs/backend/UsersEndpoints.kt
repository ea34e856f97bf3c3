// Stand-in backend: users_list.php and users_save.php, the admin's users, their rights and
// passwords (see Backend.kt). What is saved here is what stat.php logs in with.
package backend

import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

/** The web cabinet's tabs that perms.tabs names, and the sub-tabs per tab that perms.sub names. */
private val tabsAll = mapOf(
    "overview" to "Головна", "funnel" to "Воронка", "visits" to "Візити", "leads" to "Заявки", "crm" to "CRM",
    "finance" to "Фінанси", "invoices" to "Рахунки", "calls" to "Дзвінки", "tasks" to "Задачі", "ideas" to "Ідеї",
    "deals" to "Угоди", "viber" to "Viber", "sitechat" to "Чати", "campaigns" to "Розсилки", "scripts" to "Скрипти",
    "reminders" to "Нагадування", "telegram" to "Telegram", "parties" to "Клієнти", "marketing" to "Автоворонка",
)
private val subAll = mapOf("crm" to mapOf("list" to "Список", "feed" to "Стрічка"))

fun Backend.usersEndpoints() {
    fun now() = System.currentTimeMillis() / 1000
    fun newPassword() = UUID.randomUUID().toString().replace("-", "").take(8)
    fun User.row() = mapOf(
        "id" to id, "name" to name, "login" to login, "phone" to phone, "role" to role, "active" to active,
        "protected" to protected, "perms" to perms, "pass_changed_ts" to passChangedTs,
        "pass_changed_src" to passChangedSrc, "commission_pct" to commissionPct, "sub_first_own" to subFirstOwn,
    )
    fun User.setPassword(pwd: String) { password = pwd; passChangedTs = now(); passChangedSrc = "admin" }
    // A one-time link that signs the user in; its token is kept with the user's id.
    fun User.inviteLink(): String {
        val token = UUID.randomUUID().toString()
        records.getOrPut("invites") { mutableListOf() }.add(JsonObject(mapOf("token" to json(token), "id" to json(id))))
        return "login.php?invite=$token"
    }

    route("users_list.php") { c ->
        if (c.user!!.role != "admin") return@route fail(403, "forbidden")
        ok("me" to c.user.id, "users" to users.values.sortedBy { it.name }.map { it.row() },
            "tabs_all" to tabsAll, "sub_all" to subAll, "sub_titles" to mapOf("crm" to "Вкладки CRM"))
    }
    // {action, id, ...}: create, update, set_perms, gen_password, invite, send_invite, set_password, delete.
    route("users_save.php") { c ->
        if (c.user!!.role != "admin") return@route fail(403, "forbidden")
        val b = c.body ?: return@route fail(400, "body")
        fun error(text: String) = Reply(200, obj(false, "error" to text))
        fun loginTaken(login: String, by: User?) = users[login].let { it != null && it !== by }
        synchronized(users) {
            if (b.str("action") == "create") {
                val login = b.str("login").trim()
                if (b.str("name").isBlank() || login.isEmpty()) return@route error("Вкажіть ім'я та логін")
                if (loginTaken(login, null)) return@route error("Логін уже зайнятий")
                val u = User(login, "", b.str("name"), b.str("role").ifBlank { "manager" }, null,
                    b["commission_pct"]?.jsonPrimitive?.doubleOrNull ?: 0.0, b["sub_first_own"]?.jsonPrimitive?.booleanOrNull ?: false,
                    id = "u" + UUID.randomUUID().toString().take(8))
                u.phone = b.str("phone")
                u.setPassword(newPassword())
                users[login] = u
                return@route ok("id" to u.id, "password" to u.password, "link" to u.inviteLink(), "phone" to u.phone)
            }
            val u = users.values.firstOrNull { it.id == b.str("id") } ?: return@route error("Користувача не знайдено")
            when (b.str("action")) {
                "update" -> {
                    val login = b["login"]?.let { b.str("login").trim() }?.takeIf { !u.protected } ?: u.login
                    if (login.isEmpty() || loginTaken(login, u)) return@route error("Логін уже зайнятий")
                    b["name"]?.let { u.name = b.str("name") }
                    if (!u.protected) b["role"]?.let { u.role = b.str("role") }
                    b["phone"]?.let { u.phone = b.str("phone") }
                    b["active"]?.jsonPrimitive?.booleanOrNull?.let { u.active = it }
                    b["commission_pct"]?.jsonPrimitive?.doubleOrNull?.let { u.commissionPct = it }
                    b["sub_first_own"]?.jsonPrimitive?.booleanOrNull?.let { u.subFirstOwn = it }
                    users.remove(u.login); u.login = login; users[login] = u
                    ok()
                }
                "set_perms" -> { u.perms = JsonObject(mapOf("tabs" to json(b["tabs"]), "sub" to json(b["sub"]))); ok() }
                "gen_password" -> { u.setPassword(newPassword()); ok("password" to u.password, "sms" to false) }
                "invite" -> { u.setPassword(newPassword()); ok("password" to u.password, "link" to u.inviteLink(), "phone" to u.phone) }
                "send_invite" -> {
                    if (u.phone.isBlank()) return@route error("У користувача немає телефону")
                    records.getOrPut("invites_sent") { mutableListOf() }.add(JsonObject(mapOf("id" to json(u.id),
                        "phone" to json(u.phone), "channel" to json(b.str("channel")), "link" to json(b.str("link")), "ts" to json(now()))))
                    ok()
                }
                "set_password" -> {
                    if (b.str("password").isBlank()) return@route error("Порожній пароль")
                    u.setPassword(b.str("password")); ok("sms" to false)
                }
                "delete" -> when {
                    u === c.user -> error("Не можна видалити себе")
                    u.protected -> error("Цього користувача не можна видалити")
                    else -> { users.remove(u.login); ok() }
                }
                else -> fail(400, "action")
            }
        }
    }
}
