/*
 * Holds the leads screen state and rebuilds it in reload. When the session allows the crm route,
 * reload also maps the phone tail of each CRM client whose normalized status is "canceled" to its
 * cancel reason. That map splits leads into the active and refused tabs, drives the counters and
 * is filtered by the search query. Edits run in coroutines and reload afterwards.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.CrmFindOrCreateResponse
import systems.ellavel.app.data.crmStatusNormalize
import systems.ellavel.app.data.LeadFull
import systems.ellavel.app.data.ServiceLocator

/** Останні 9 цифр номера (для зіставлення +380…/0…/9…); порожній рядок, якщо цифр менше 9. */
internal fun leadTail(p: String): String {
    val d = p.filter { it.isDigit() }
    return if (d.length >= 9) d.takeLast(9) else ""
}

class LeadsViewModel : ViewModel() {

    var state by mutableStateOf<ListUi<LeadFull>>(ListUi.Loading)
        private set

    // Пошук (по імені / телефону)
    var query by mutableStateOf("")

    // Вкладка списку лідів: "active" = без відмови (основна) |
    // "refused" = відмовники СРМ; зв'язка з лідом — по телефону.
    var mode by mutableStateOf("active")

    // Відмовники СРМ: хвіст телефону → причина відмови (для вкладок і лічильників).
    var refused by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var busy by mutableStateOf(false)
        private set

    // pull-to-refresh: окремий від busy прапорець
    var refreshing by mutableStateOf(false)
        private set

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Unlike pullRefresh, this replaces the shown list with Loading first.
            state = ListUi.Loading
            reload()
        }
    }

    fun pullRefresh() {
        // The old list stays visible while reloading. Because reload catches Exception itself,
        // refreshing is cleared after a load failure too.
        viewModelScope.launch { refreshing = true; reload(); refreshing = false }
    }

    internal suspend fun reload() {
        // A failure in the lead list becomes Failed with its message. The refused map is replaced
        // only when the CRM list loads; otherwise the previous map is kept.
        state = try {
            val list = ServiceLocator.leadsRepository.list()
            // мапа відмовників СРМ (лише коли доступний маршрут crm); помилку СРМ ігноруємо,
            // щоб вона не зривала список лідів
            if (UserSession.canRoute("crm")) {
                runCatching { ServiceLocator.crmRepository.list() }.getOrNull()?.let { clients ->
                    val m = mutableMapOf<String, String>()
                    clients.filter { crmStatusNormalize(it.status, it.work_tag) == "canceled" }
                        .forEach { c ->
                            listOf(c.phone).plus(c.phones).forEach { p ->
                                val k = leadTail(p)
                                // Numbers with fewer than nine digits give an empty tail and are
                                // skipped, so the map never holds an empty key.
                                if (k.isNotEmpty()) m[k] = c.cancel_reason
                            }
                        }
                    refused = m
                }
            }
            ListUi.Ready(list)
        } catch (e: Exception) {
            ListUi.Failed(e.message ?: "Помилка завантаження")
        }
    }

    // Відмовник = лід, телефон якого є серед відмовників СРМ
    fun isRefused(l: LeadFull): Boolean {
        val k = leadTail(l.phone)
        // The empty check keeps leads with short or missing phones in the active tab.
        return k.isNotEmpty() && refused.containsKey(k)
    }
    fun refusedReason(l: LeadFull): String = refused[leadTail(l.phone)].orEmpty()

    fun count(refusedOnly: Boolean): Int =
        (state as? ListUi.Ready<LeadFull>)?.items?.count { isRefused(it) == refusedOnly } ?: 0

    fun visible(): List<LeadFull> {
        val items = (state as? ListUi.Ready<LeadFull>)?.items ?: return emptyList()
        // Any mode other than "refused" shows the leads that are not in the refused map.
        val byMode = items.filter { isRefused(it) == (mode == "refused") }
        val q = query.trim().lowercase()
        if (q.isEmpty()) return byMode
        // Digit matching finds formatted numbers. The query "067-12" gives "06712", which matches
        // "067 123 45 67" once its separators are stripped. It is used only when the query has
        // three or more digits.
        val qDigits = q.filter { it.isDigit() }
        return byMode.filter { l ->
            l.name.lowercase().contains(q) ||
            l.phone.contains(q) ||
            (qDigits.length >= 3 && l.phone.filter { it.isDigit() }.contains(qDigits))
        }
    }

    fun setContact(lead: LeadFull, on: Boolean, onDone: (Boolean) -> Unit){
        viewModelScope.launch(block = LeadsSetContactOp(lead, on, this, onDone))
    }

    // Зберегти коментар до ліда й перезавантажити список.
    fun setComment(ts: String, text: String, onDone: () -> Unit) {
        viewModelScope.launch {
            // busy stays set through the save and the reload, and onDone runs only after the list
            // is rebuilt.
            busy = true
            ServiceLocator.leadsRepository.setComment(ts, text)
            reload()
            busy = false
            onDone()
        }
    }

    fun setTemp(ts: String, temp: String) {
        viewModelScope.launch(block = LeadsSetTempOp(ts, temp, this))
    }

    // Лід → клієнт у СРМ (find-or-create).
    fun addToCrm(lead: LeadFull, onResult: (CrmFindOrCreateResponse) -> Unit) {
        // The request is ignored while busy is set.
        if (busy) return
        viewModelScope.launch {
            busy = true
            // The source falls back from src_key to source to "lead", taking the first that is not
            // blank. For example, a blank src_key with source "ads" gives "ads".
            val src = lead.src_key.ifBlank { lead.source }.ifBlank { "lead" }
            // лід без імені → підписуємо СРМ-рядок номером телефону
            val nm = if (lead.name.isBlank()) lead.phone else lead.name
            val res = ServiceLocator.crmRepository.findOrCreate(lead.phone, nm, src)
            busy = false
            onResult(res)
        }
    }
}
