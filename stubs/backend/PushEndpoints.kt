// Stand-in backend: the push tokens of each user's devices (see Backend.kt).
package backend

import kotlinx.serialization.json.JsonObject

fun Backend.pushEndpoints() {
    // {token, action}: "unregister" removes the token, any other action (or none) stores it.
    route("fcm_register.php") { c ->
        val token = c.body?.str("token").orEmpty()
        if (token.isEmpty()) return@route fail(400, "token")
        val tokens = records.getOrPut("fcm_tokens") { mutableListOf() }
        val entry = JsonObject(mapOf("login" to json(c.user!!.login), "token" to json(token)))
        synchronized(tokens) {
            tokens.remove(entry)
            if (c.body?.str("action") != "unregister") tokens.add(entry)
        }
        ok()
    }
}
