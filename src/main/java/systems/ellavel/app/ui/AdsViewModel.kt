/*
 * Fetches GA4 and ads statistics in parallel for a selected day window and publishes the outcome
 * as Compose state. load switches the window and shows Loading first; pullRefresh re-fetches the
 * current window and signals progress only through refreshing. Both drop a result when its window
 * no longer equals days at the time it arrives.
 */
package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import systems.ellavel.app.data.ServiceLocator

/**
 * ViewModel вкладки «Реклама». GA4 і статистику тягне паралельно за обране вікно днів.
 */
class AdsViewModel : ViewModel() {

    var state by mutableStateOf<AdsUi>(AdsUi.Loading)
        private set

    var refreshing by mutableStateOf(false)
        private set

    /** Обране вікно (днів). */
    var days by mutableIntStateOf(7)
        private set

    init {
        load(7)
    }

    fun load(days: Int) {
        this.days = days
        viewModelScope.launch {
            state = AdsUi.Loading
            // A reply for a window that is no longer selected is dropped: the newer load sets the screen.
            fetch(days).let { if (days == this@AdsViewModel.days) state = it }
        }
    }

    fun pullRefresh() {
        viewModelScope.launch {
            refreshing = true
            // The window is read before the fetch so that, afterwards, a reply made stale by a
            // later load can be ignored.
            val d = days
            fetch(d).let { if (d == days) state = it }
            refreshing = false
        }
    }

    private suspend fun fetch(days: Int): AdsUi = coroutineScope {
        val ga4Deferred = async { ServiceLocator.adsRepository.ga4(days) }
        val statsDeferred = async { ServiceLocator.adsRepository.stats(days) }
        val ga4 = ga4Deferred.await()
        val stats = statsDeferred.await()
        // Failed only when both requests fail; if either succeeds, Ready holds both responses,
        // including the failed one.
        if (!ga4.ok && !stats.ok) {
            // The stats error is preferred over the GA4 error; the fixed text is used when neither
            // has one.
            AdsUi.Failed(stats.error ?: ga4.error ?: "Помилка зв'язку")
        } else {
            AdsUi.Ready(AdsData(ga4 = ga4, stats = stats))
        }
    }
}
