/*
 * Holds the scripts tab state as Compose snapshot state and updates it through the shared scripts
 * repository. Every load goes through reload, which replaces groups and scripts together on
 * success; on failure it only sets an error and keeps the old lists. Each save or delete sets
 * saving, calls the repository, reloads only when the result is ok, then clears saving and passes
 * ok to the caller's callback.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.GroupSaveRequest
import systems.ellavel.app.data.ScriptBlockInput
import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.data.ScriptItem
import systems.ellavel.app.data.ScriptSaveRequest
import systems.ellavel.app.data.ServiceLocator

/**
 * ViewModel вкладки "Скрипти": завантаження, збереження та видалення скриптів і груп.
 */
class ScriptsViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var refreshing by mutableStateOf(false); private set
    var saving by mutableStateOf(false); private set

    var groups by mutableStateOf<List<ScriptGroup>>(emptyList()); private set
    var scripts by mutableStateOf<List<ScriptItem>>(emptyList()); private set

    /** null = немає; "" = "Без групи"; інакше id групи */
    var selectedGroupId by mutableStateOf<String?>(null)

    /**
     * Loads once at construction, so the first fetch does not depend on the caller.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            loading = true
            reload()
            loading = false
        }
    }

    /**
     * Same load as refresh, except it toggles refreshing and leaves loading untouched.
     */
    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            reload()
            refreshing = false
        }
    }

    private suspend fun reload() {
        val r = ServiceLocator.scriptsRepository.load()
        if (r.ok) {
            groups = r.groups
            scripts = r.scripts
            error = null
            // Збережи вибір, якщо група ще існує
            val ids = groups.map { it.id } + if (scripts.any { it.group_id.isBlank() }) listOf("") else emptyList()
            // If the selection vanished after a reload, it falls back to the first candidate, or
            // to null when there are none.
            if (selectedGroupId == null || selectedGroupId !in ids) {
                selectedGroupId = ids.firstOrNull()
            }
        } else {
            error = "Помилка завантаження"
        }
    }

    /** The id that stands for the "Без групи" bucket in [selectedGroupId] and [scriptsOf]. */
    val orphanGroupId = ""

    val hasOrphans: Boolean
        get() = scripts.any { it.group_id.isBlank() }

    /**
     * A null groupId is matched as "", the same bucket that orphanGroupId names.
     */
    fun scriptsOf(groupId: String?): List<ScriptItem> =
        scripts.filter { it.group_id == (groupId ?: "") }.sortedWith(ScriptsByOrderComparator())

    /**
     * Null or blank ids mean the ungrouped bucket. An id that matches no loaded group yields a
     * dash.
     */
    fun groupName(id: String?): String {
        if (id.isNullOrBlank()) return "Без групи"
        return groups.find { it.id == id }?.name ?: "—"
    }

    fun saveGroup(id: String, name: String, color: String, onResult: (Boolean) -> Unit) {
        val n = name.trim()
        // Blank names are rejected before any coroutine starts, so saving never changes and the
        // callback runs synchronously.
        if (n.isEmpty()) { onResult(false); return }
        viewModelScope.launch {
            saving = true
            val r = ServiceLocator.scriptsRepository.saveGroup(GroupSaveRequest(n, id, color = color))
            if (r.ok) reload()
            saving = false
            onResult(r.ok)
        }
    }

    fun deleteGroup(id: String, mode: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            saving = true
            val r = ServiceLocator.scriptsRepository.deleteGroup(id, mode)
            if (r.ok) {
                // Clearing the selection first makes reload pick a fresh one from the remaining
                // ids.
                if (selectedGroupId == id) selectedGroupId = null
                reload()
            }
            saving = false
            onResult(r.ok)
        }
    }

    fun saveScript(id: String, groupId: String, name: String, color: String, blocks: List<ScriptBlockInput>, onResult: (Boolean) -> Unit) {
        val n = name.trim()
        if (n.isEmpty()) { onResult(false); return }
        viewModelScope.launch {
            saving = true
            val r = ServiceLocator.scriptsRepository.saveScript(
                ScriptSaveRequest(n, groupId, id, color = color, blocks = blocks)
            )
            if (r.ok) reload()
            saving = false
            onResult(r.ok)
        }
    }

    fun deleteScript(id: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            saving = true
            val r = ServiceLocator.scriptsRepository.deleteScript(id)
            if (r.ok) reload()
            saving = false
            onResult(r.ok)
        }
    }
}
