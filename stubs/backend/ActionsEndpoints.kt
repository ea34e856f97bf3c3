// Stand-in backend: the CRM activity report, and the one-time web cabinet link (see Backend.kt).
package backend

import java.util.UUID
import kotlinx.serialization.json.JsonObject

/** Logs what the user did for the client [crmId], else the client of [phone], else the contact itself, by [phone] and [name]. */
fun Backend.logAction(c: Call, crmId: String, phone: String, name: String, kind: String, text: String) = logClient(c,
    clients().firstOrNull { it.str("id") == crmId && crmId.isNotEmpty() } ?: clientByPhone(phone)
        ?: JsonObject(mapOf("phone" to json(phone), "name" to json(name))), kind, text)

fun Backend.actionsEndpoints() {
    // What users did to clients over the last `days`: "me", "all" or "u:<user id>"; others than admins see their own.
    route("crm_actions.php") { c ->
        val u = c.user!!
        val who = c.query["who"].orEmpty().takeIf { u.role == "admin" } ?: "me"
        val since = System.currentTimeMillis() / 1000 - (c.query["days"]?.toLongOrNull() ?: 7) * 86400
        val log = records["crm_log"].orEmpty().filter { e ->
            e.long("ts") >= since && when {
                who == "all" -> true
                who.startsWith("u:") -> e.str("uid") == who.removePrefix("u:")
                else -> e.str("uid") == u.id
            }
        }
        val people = log.groupBy { it.str("crm_id").ifEmpty { "ph" + phoneTail(it.str("phone")) } }.map { (id, ev) ->
            val client = clients().firstOrNull { it.str("id") == id }
            val phone = client?.str("phone") ?: ev.last().str("phone")
            mapOf(
                "tail" to phoneTail(phone), "phone" to phone, "name" to (client?.str("name") ?: ev.last().str("name")),
                "crm_id" to if (client != null) id else "", "status" to client?.str("status").orEmpty(),
                "temp" to client?.str("temp").orEmpty(), "last" to ev.maxOf { it.long("ts") }, "n" to ev.size,
                "ev" to ev.sortedByDescending { it.long("ts") }.map { mapOf("ts" to it.long("ts"), "text" to it.str("text"), "by" to it.str("by")) },
            )
        }.sortedByDescending { it["last"] as Long }
        fun n(kind: String) = log.count { it.str("kind") == kind }
        ok("who" to who, "people" to people, "k" to mapOf(
            "open" to n("open"), "calls" to n("call"), "msgs" to n("msg"), "rem_new" to n("rem_new"),
            "rem_done" to n("rem_done"), "moves" to n("move"), "leads" to n("lead"),
        ))
    }
    // A one-time passwordless link for the signed-in user; the app adds "&tab=…".
    route("weblogin_token.php") { c ->
        val token = UUID.randomUUID().toString()
        records.getOrPut("weblogin_tokens") { mutableListOf() }.add(JsonObject(mapOf("token" to json(token), "login" to json(c.user!!.login))))
        ok("link" to "${baseUrl}weblogin.php?token=$token")
    }
}
