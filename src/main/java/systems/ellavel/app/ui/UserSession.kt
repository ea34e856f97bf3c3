package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import systems.ellavel.app.data.ServiceLocator

/**
 * `role` + per-tab visibility for the current user. Admins see everything;
 * a user who hasn't had perms assigned also sees everything — only an
 * explicitly-assigned, narrowed list gates a tab off.
 */
object UserSession {
    var name by mutableStateOf(""); private set
    var role by mutableStateOf("admin"); private set
    var tabs: List<String>? by mutableStateOf(null); private set
    var crmSub: List<String>? by mutableStateOf(null); private set
    var loaded by mutableStateOf(false); private set
    /** The user's commission percentage, from their profile. */
    var commissionPct by mutableStateOf(0.0); private set
    /** The `sub_first_own` flag from the user's profile. */
    var subFirstOwn by mutableStateOf(false); private set

    /** The mobile sections mapped to the web tabs' keys; a section missing
     *  here is always allowed. */
    private val routeToTab = mapOf(
        "dashboard" to "overview", "funnel" to "funnel",
        "visits" to "visits", "leads" to "leads", "crm" to "crm",
        "finance" to "finance", "invoices" to "invoices", "calls" to "calls",
        "tasks" to "tasks", "ideas" to "ideas", "deals" to "deals",
        "viber" to "viber", "chats" to "sitechat", "campaigns" to "campaigns",
        "scripts" to "scripts", "remcal" to "reminders",
        "telegram" to "telegram", "parties" to "parties",
        "marketing2" to "marketing", "marketing" to "marketing", "actions" to "crm")

    fun canWebTab(key: String): Boolean =
        if (role == "admin") true else (tabs?.contains(key) ?: true)

    fun canRoute(route: String): Boolean {
        // "users" and "ads" depend only on role, never on tabs, so a null tab list does not open
        // them to non-admins.
        if (route == "users") return role == "admin"
        if (route == "ads") return role == "admin"
        if (role == "admin") return true
        // A null tab list means no perms were assigned and every mapped route is allowed, while an
        // empty list denies them all.
        val t = tabs ?: return true
        // A route missing from routeToTab is always allowed, so a new screen stays visible until
        // it gets a mapping here.
        val key = routeToTab[route] ?: return true
        return key in t
    }

    fun canCrmTab(key: String): Boolean =
        if (role == "admin") true else (crmSub?.contains(key) ?: true)

    suspend fun refresh() {
        // If me() returns null, every field keeps its previous value, including loaded.
        val me = ServiceLocator.authRepository.me() ?: return
        name = me.name
        // A blank role is treated as "admin", the same as the initial value and the value after
        // clear().
        role = me.role.ifBlank { "admin" }
        tabs = me.perms?.tabs
        // Only the "crm" entry of perms.sub feeds canCrmTab, and a missing entry leaves it null,
        // which allows every CRM tab.
        crmSub = me.perms?.sub?.get("crm")
        commissionPct = me.commission_pct
        subFirstOwn = me.sub_first_own
        loaded = true
    }

    fun clear() {
        name = ""
        role = "admin"
        tabs = null
        crmSub = null
        loaded = false
        commissionPct = 0.0
        subFirstOwn = false
    }
}
