// Stand-in backend: login, session and the signed-in user (see Backend.kt).
package backend

fun Backend.authEndpoints() {
    // POST login + pwd of an active user starts a session; a wrong pair starts none and ends the one it came with.
    route("stat.php") { c ->
        val user = users[c.form["login"].orEmpty()]?.takeIf { c.method == "POST" && it.active && it.password == c.form["pwd"] }
            ?: return@route fail(403, "Невірний логін або пароль").also { c.sessionId?.let(::endSession) }
        Reply(200, obj(true), setSession = startSession(user))
    }
    route("me.php") { c ->
        val u = c.user!!
        ok("login" to u.login, "name" to u.name, "role" to u.role, "perms" to u.perms,
            "commission_pct" to u.commissionPct, "sub_first_own" to u.subFirstOwn)
    }
    // The user's own password: the old one must match; the new one is kept for the next login.
    route("password_self.php") { c ->
        val u = c.user!!
        val b = c.body ?: return@route fail(400, "body")
        when {
            b.str("old") != u.password -> Reply(200, obj(false, "error" to "Невірний поточний пароль"))
            b.str("new").isBlank() -> Reply(200, obj(false, "error" to "Порожній новий пароль"))
            else -> { u.password = b.str("new"); ok() }
        }
    }
}
