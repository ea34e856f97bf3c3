/*
 * Loads a section's title and rows from the section repository by type and exposes them as Compose
 * state wrapped in Loading, Ready or Failed. load skips work only when the same type is already
 * Ready, and retry clears the remembered type so the next load must fetch.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.SectionRow
import systems.ellavel.app.data.ServiceLocator

class SectionViewModel : ViewModel() {
    private var currentType: String? = null

    var title by mutableStateOf("")
        private set
    var state by mutableStateOf<ListUi<SectionRow>>(ListUi.Loading)
        private set

    fun load(type: String) {
        // A matching type that is still Loading or Failed does not return here, so the call
        // refetches.
        if (currentType == type && state is ListUi.Ready) return   // вже показаємо, не смикаємо
        currentType = type
        viewModelScope.launch {
            state = ListUi.Loading
            try {
                val r = ServiceLocator.sectionRepository.load(type)
                // Title is set only on success, so a failure keeps the previous section's title.
                title = r.title
                state = ListUi.Ready(r.items)
            } catch (e: Exception) {
                state = ListUi.Failed(e.message ?: "Помилка завантаження")
            }
        }
    }

    // Ручне «Повторить» — примусово перетягуємо поточний розділ.
    fun retry() {
        val t = currentType ?: return
        currentType = null
        load(t)
    }
}
